/*
 * Shows a grid of image paths passed in the "mydata" string-list extra, drawn by ChildAdapter.
 * Tapping a cell returns result code 225 to the caller, with that one path and the caller's "mss"
 * extra, and then closes. getSelectedImage turns the adapter's selected positions into paths,
 * keeping at most nine. Back shows a toast with the number of selected items.
 */
package net.pelvitro.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.pelvitro.shop.adapter.ChildAdapter;
import net.pelvitro.shop.util.AppManager;

public class ShowImageActivity extends Activity{

	private GridView mGridView ;
	private List<String> list;
	private ChildAdapter adapter ;
	private ArrayList<String> listSelected;
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_image_activity);
		AppManager.getAppManager().addActivity(this);
		mGridView = (GridView)findViewById(R.id.child_grid);
		
		// The intent must carry extras, or this throws. Adapter positions are indexes into this
		// list.
		list = getIntent().getExtras().getStringArrayList("mydata");
		
		adapter = new ChildAdapter(this, list, mGridView);
		mGridView.setAdapter(adapter);
		
		View txtBack =  findViewById(R.id.layout_back);
		txtBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowImageActivity.this.finish();				
			}
		});
	
		TextView txtFinish = (TextView) findViewById(R.id.txt_finish);
		txtFinish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
		
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				Intent i = new Intent(ShowImageActivity.this,FriendsActivity.class);
				Bundle b = new Bundle();
				b.putString("mydata",  list.get(position));
				// The caller's "mss" value is sent back unchanged alongside the chosen path.
				b.putSerializable("mss", getIntent().getExtras().getSerializable("mss"));
				i.putExtras(b);
				
				setResult(225, i);
				ShowImageActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onBackPressed(){	
		Toast.makeText(ShowImageActivity.this, "选中"+adapter.getSelectItems().size()+"item" , Toast.LENGTH_LONG).show();
		super.onBackPressed();
	}
	
	public ArrayList<String> getSelectedImage(){
		if(this.listSelected == null || this.listSelected.size() == 0){
			// The list is reused across calls and cleared each time. Its starting capacity matches
			// the limit of nine.
			this.listSelected = new ArrayList<String>(9);
		} else {
			this.listSelected.clear();
		}
		
		String filePath ;
		for(int i = 0 ; i<adapter.getSelectItems().size(); i++){
			// getSelectItems holds positions, which are mapped through list to paths. With 12
			// selections, the loop stops after the ninth path.
			filePath = list.get(adapter.getSelectItems().get(i));
			this.listSelected.add(filePath);
			if(listSelected.size() == 9){
				break;
			}
		}
		System.out.println("listSelected size is -----"+listSelected.size());
		return listSelected;
	}
}
