/*
 * Shows one campaign item, chosen by the "cid" intent extra, as a title, publish time, banner
 * image and HTML body in a WebView. After the views are bound, setData picks a source once. With a
 * network, CampaignPresenter fetches the item and the answer comes back through
 * searchCampaignById. Without one, setLocalData looks up the same id in the list cached by
 * FileInfoRecording. Both paths URL-decode the stored creative text, but only the network path
 * wraps it with getAfterCSSHtml, makes the WebView background transparent and enables JavaScript.
 */
package com.gartenex.android.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.R;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.CampaignResponseBean;
import com.gartenex.android.mvp.presenter.CampaignPresenter;
import com.gartenex.android.mvp.view.CampaignView;
import com.gartenex.android.tools.ErrorShowToast;
import com.gartenex.android.tools.FileInfoRecording;
import com.gartenex.android.tools.NetAnalyse;
import com.gartenex.android.utils.DateUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class NewsDetailActivity extends BaseRoboActivity implements View.OnClickListener, CampaignView {

    private RelativeLayout mRlReturn;
    private TextView mTvSubTitle;
    private TextView mTvTime;
    private WebView mWvContent;
    private ImageView mIvContent;
    /**
     * Holds the last successful server response; it is set only in searchCampaignById.
     */
    private CampaignResponseBean mCRP;
    private FileInfoRecording fi;
    private CampaignPresenter mCampaignP;
    /**
     * Holds -1 when the "cid" extra is absent, and that value is still passed to the URL builder
     * or matched against cached ids.
     */
    private int cid;
    private String content;
    private URLDecoder decoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_news_detail_web);
	// fi has to exist before setData runs, because the offline branch reads the cached list from
	// it.
	fi = FileInfoRecording.getInstance(this);
	// initView runs before setData because it reads cid and creates the presenter and views that
	// setData uses.
	initView();
	setData();
	setListener();
    }

    private void initView() {
	mCampaignP = new CampaignPresenter(this);
	cid = getIntent().getIntExtra("cid", -1);
	mRlReturn = (RelativeLayout) findViewById(R.id.rl_news_detail_return);
	mTvSubTitle = (TextView) findViewById(R.id.tv_news_detail_subtitle);
	mTvTime = (TextView) findViewById(R.id.tv_news_detail_time);
	mIvContent = (ImageView) findViewById(R.id.iv_news_detail_content);
	mWvContent = (WebView) findViewById(R.id.wv_news_detail_content);
    }

    private void setListener() {
	mRlReturn.setOnClickListener(this);
    }

    private void setData() {
	if (NetAnalyse.isNetworkAvailable(this)) {
	    mCampaignP.searchCampainById(UrlConstants
		    .getCampaignByIdUrl(cid));
	} else {
	    setLocalData();
	}
    }

    private void setLocalData() {
	List<CampaignResponseBean> mRecordCampB = new ArrayList<CampaignResponseBean>();
	// Replaces the empty list created above with the cached one. If no cached item has this id,
	// the loop ends without a match and every view stays empty.
	mRecordCampB = fi.getActiveList();
	for (CampaignResponseBean b : mRecordCampB) {
	    if (b.getId() != cid) {
		continue;
	    }
	    content = b.getCreativeText();
	    mTvTime.setText(DateUtils
		    .getDateAndTimeByLong(b.getPublishTime()));
	    mTvSubTitle.setText(b.getTitle());
	    // The stored text is URL-encoded, so "%3Cp%3E" becomes "<p>" and "+" becomes a space.
	    String body = URLDecoder.decode(content);
	    mWvContent.loadDataWithBaseURL("http://www.baidu.com", body,
		    "text/html", "utf-8", "http://www.baidu.com");
	    Picasso.with(this).load(b.getBannerImageURL()).error(R.drawable.icon_head).into(mIvContent);
	    break;
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.rl_news_detail_return:
	    finish();
	    break;
	}
    }

    @Override
    public void searchCampaignById(String request, CampaignResponseBean campRsp,
	    int status, String errorCode) {
	// Any 2xx status counts as success. An expired token gets its own toast, and any other error
	// code is shown to the user as it is.
	if (status >= 200 && status < 300) {
	    mCRP = campRsp;
	    mTvTime.setText(DateUtils
		    .getDateAndTimeByLong(mCRP.getPublishTime()));
	    mTvSubTitle.setText(mCRP.getTitle());
	    // 设置WebView背景为透明
	    mWvContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    mWvContent.setBackgroundColor(Color.TRANSPARENT);
	    String body = URLDecoder.decode(mCRP.getCreativeText());
	    mWvContent.loadDataWithBaseURL("http://www.baidu.com",
		    getAfterCSSHtml(body), "text/html", "utf-8",
		    "http://www.baidu.com");
	    // Cached resources are used when present, and the network is used otherwise.
	    mWvContent.getSettings().setCacheMode(
		    WebSettings.LOAD_CACHE_ELSE_NETWORK);
	    mWvContent.getSettings().setJavaScriptEnabled(true);
	    Picasso.with(this).load(mCRP.getBannerImageURL()).error(R.drawable.icon_head).into(mIvContent);
	} else if (errorCode.equals("invalid accessToken")){
		ErrorShowToast est=ErrorShowToast.getInstance();
		est.showErrorAccesstokenToast(NewsDetailActivity.this);
	} else {
	    Toast.makeText(NewsDetailActivity.this, errorCode, Toast.LENGTH_SHORT)
		.show();
	}
    }

    /**
     * The list callback of CampaignView is not needed on this screen and is ignored.
     */
    @Override
    public void searchAllCampaign(String request,
	    List<CampaignResponseBean> campRspList, int status, String errorCode,
	    int ifSkip) {

    }

    @Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		 MobclickAgent.onPause(this);
	}
    
    /**
	 * 为WebView加载的HTML内容包上viewport、编码和CSS样式
	 */
	public String getAfterCSSHtml(String body) {
		// For example, the body "<p>Hi</p>" comes out as "<html>…<body><p>Hi</p></body></html>".
		// The img rule scales every picture to the page width, so wide images do not force
		// horizontal scrolling.
		String html = "<html><meta name='viewport' content='width=device-width, initial-scale=1.0' /><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'/><style type='text/css'>body { margin:0; padding:10; line-height: 30 px; color: #646464;}img { width:100%}</style><body>"
				+ body + "</body></html>";
		return html;
	}
}
