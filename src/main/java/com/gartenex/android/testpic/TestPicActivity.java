/*
 * Fills a grid from a MediaStore query and then sends each tap either to an immediate result or to
 * toggling a mark on the shared ImageItem objects. The adapter and the tap handler read the same
 * mImageList, so flipping an item's isSelected flag and calling notifyDataSetChanged redraws its
 * frame. selectedCount counts the marks made on this screen and is added to the size of Bimp.drr
 * to enforce the cap. chooseOne must be read before initView and setListener, which both branch on
 * it, and initView must run before the other steps, which use the views it finds.
 */
package com.gartenex.android.testpic;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.R;
import com.gartenex.android.tools.DensityUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Album picker over the images in MediaStore. With the extra chooseOne, a tap returns RESULT_OK
 * at once with the image's absolute path in the extra "url". Otherwise taps mark images and
 * "完成" adds the marked paths to Bimp.drr (at most MAX_COUNT in all) and returns RESULT_OK.
 */
public class TestPicActivity extends Activity implements View.OnClickListener {
	/**
	 * The cap covers the paths already in Bimp.drr plus the marks made here, so with 4 paths in
	 * Bimp.drr at most 5 more can be marked.
	 */
	public static final int MAX_COUNT = 9;

	private RelativeLayout mRlReturn;
	private TextView mTvFinish;
	private GridView mGvImages;
	private List<ImageItem> mImageList = new ArrayList<ImageItem>();
	private BaseAdapter mAdapter;
	private boolean chooseOne = false;
	/**
	 * Equals the number of items with isSelected set, kept in step by the tap handler so the cap
	 * check needs no rescan of the list.
	 */
	private int selectedCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_pic);
		chooseOne = getIntent().getBooleanExtra("chooseOne", false);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		mRlReturn = (RelativeLayout) findViewById(R.id.rl_test_pic_return);
		mTvFinish = (TextView) findViewById(R.id.tv_test_pic_finish);
		mGvImages = (GridView) findViewById(R.id.gv_test_pic);
		if (chooseOne) {
			mTvFinish.setVisibility(View.GONE);
		}
	}

	/**
	 * Lists every image in external storage, newest first.
	 */
	private void initData() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				mImageList.add(item);
			}
			cursor.close();
		}
		// 100 dp in pixels, used as both the cell size and the Picasso resize target; at a density
		// of 2.0 this gives 200 px.
		final int size = DensityUtil.dip2px(this, 100);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mImageList.size();
			}

			@Override
			public Object getItem(int position) {
				return mImageList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused as it is; only a new ImageView gets layout params and
				// padding, and the 6 px padding lets the background colour show as a frame around
				// the picture.
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(TestPicActivity.this);
					imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
					imageView.setPadding(6, 6, 6, 6);
				}
				ImageItem item = mImageList.get(position);
				// A marked image gets a coloured frame.
				imageView.setBackgroundColor(item.isSelected ? Color.rgb(42, 139, 216) : Color.TRANSPARENT);
				Picasso.with(TestPicActivity.this).load(new File(item.imagePath)).resize(size, size)
						.centerCrop().into(imageView);
				return imageView;
			}
		};
		mGvImages.setAdapter(mAdapter);
	}

	private void setListener() {
		mRlReturn.setOnClickListener(this);
		mTvFinish.setOnClickListener(this);
		mGvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = mImageList.get(position);
				if (chooseOne) {
					Intent data = new Intent();
					data.putExtra("url", item.imagePath);
					setResult(RESULT_OK, data);
					finish();
				} else if (item.isSelected) {
					item.isSelected = false;
					selectedCount--;
					mAdapter.notifyDataSetChanged();
				} else if (Bimp.drr.size() + selectedCount < MAX_COUNT) {
					item.isSelected = true;
					selectedCount++;
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(TestPicActivity.this, "最多选择" + MAX_COUNT + "张图片", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishing without setResult leaves the result as RESULT_CANCELED, and Bimp.drr is left
		// untouched.
		case R.id.rl_test_pic_return:
			finish();
			break;
		case R.id.tv_test_pic_finish:
			// Marked paths are appended after whatever Bimp.drr already holds, in grid order,
			// which is newest first.
			for (ImageItem item : mImageList) {
				if (item.isSelected) {
					Bimp.drr.add(item.imagePath);
				}
			}
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
}
