/*
 * Binds a list of CampaignResponseBean to news rows in a ListView: the title, the publish time
 * formatted by DateUtils.getDateAndTimeByLong, and a banner image loaded with Picasso. Row views
 * are reused through a ViewHolder in the view tag, and a null list counts as empty.
 */
package com.gartenex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.mvp.bean.response.CampaignResponseBean;
import com.gartenex.android.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * News (campaign) rows: banner image, title and publish time.
 */
public class NewsAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	private List<CampaignResponseBean> newsList;

	/**
	 * This field holds the holder of the row being bound during one getView call only; each view
	 * keeps its own holder in its tag.
	 */
	private ViewHolder holder;

	public NewsAdapter(Context context, List<CampaignResponseBean> newsList) {
		mContext = context;
		this.newsList = newsList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_news, null);
			holder.mIvImage = (ImageView) convertView.findViewById(R.id.iv_item_news_image);
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_item_news_title);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_item_news_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call, so a recycled row shows only this item's values.
		CampaignResponseBean news = newsList.get(position);
		holder.mTvTitle.setText(news.getTitle());
		holder.mTvTime.setText(DateUtils.getDateAndTimeByLong(news.getPublishTime()));
		// With a null or empty URL the loading icon is set at once and Picasso is not called. With
		// a URL, the same icon is shown if the download fails.
		if (news.getBannerImageURL() == null || news.getBannerImageURL().equals("")) {
			holder.mIvImage.setImageResource(R.drawable.icon_img_loading);
		} else {
			Picasso.with(mContext).load(news.getBannerImageURL()).error(R.drawable.icon_img_loading)
					.into(holder.mIvImage);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView mIvImage;
		TextView mTvTitle;
		TextView mTvTime;
	}
}
