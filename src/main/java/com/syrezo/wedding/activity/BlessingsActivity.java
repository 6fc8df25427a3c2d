/*
 * Lists the texts of the blessings_content string array. Tapping one returns it to the launching
 * activity as the content extra and closes the screen. callback(), the HeadCallBack hook handed to
 * HeadService, closes the screen without choosing anything.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.service.HeadService;

/**
 * 选择祝福语界面：选中的祝福以"content"返回
 */
public class BlessingsActivity extends Activity implements HeadCallBack {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blessings);
		new HeadService(this, this, null).setTitle("选择祝福");
		// Declared final so the click listener can read it, and the listener's position indexes it
		// directly because the adapter is built from this same array.
		final String[] contents = getResources().getStringArray(R.array.blessings_content);
		ListView listView = (ListView) findViewById(R.id.blessings_list);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.blessings_item, contents));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("content", contents[position]);
				// BlessWriteAcitivty takes the choice with result code 0
				setResult(0, intent);
				finish();
			}
		});
	}

	@Override
	public void callback() {
		// Finishes without setResult, so the caller receives no intent data.
		finish();
	}
}
