/*
 * Shows the user's QR code image, loaded from a URL built from a ticket the presenter fetches.
 * initView reads uid and accessToken from "UserInfo" and sends the request at once. getLocalData
 * then displays any URL cached under "myqrurl" in "DoctorInfoMation". searchQrCode decodes the
 * ticket, caches the new URL, and loads it only if it differs from the URL cached at start.
 * Refresh shows a progress dialog and repeats the request. createQRImage can draw a QR bitmap from
 * a string instead.
 */
package com.gartenex.android.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.QRcodeResponseBean;
import com.gartenex.android.mvp.presenter.QrCodePresenter;
import com.gartenex.android.mvp.view.QrCodeView;
import com.gartenex.android.tools.ErrorShowToast;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

public class QrCodeActivity extends BaseRoboActivity implements View.OnClickListener, QrCodeView {
	private RelativeLayout mRlQrCodeReturn;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private String accessToken;
	private String uid;
	private QrCodePresenter mQrP;
	private ImageView mIvQrCode;
	/**
	 * Pixel size of the bitmap drawn by createQRImage; its pixel array holds 300 × 300 = 90000
	 * ints.
	 */
	private int QR_WIDTH = 300;
	private int QR_HEIGHT = 300;
	private MyActivityManager am;
	private TextView refresh;
	private SharedPreferences sp2;
	private SharedPreferences.Editor editor2;
	/**
	 * Cached URL as read once in getLocalData. Replies never update it, so every refresh that
	 * returns a different URL from the start-up one reloads the image.
	 */
	private String myQRUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		initView();
		setListener();
		getLocalData();
	}

	private void initView() {
		sp = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		editor = sp.edit();
		sp2 = this.getSharedPreferences("DoctorInfoMation", Context.MODE_PRIVATE);
		editor2 = sp2.edit();
		uid = this.getIntent().getStringExtra("uid");
		mRlQrCodeReturn = (RelativeLayout) findViewById(R.id.rl_qrcode_return);
		refresh = (TextView) findViewById(R.id.tv_qrcode_refresh);
		mIvQrCode = (ImageView) findViewById(R.id.iv_qrcode_image);
		mQrP = new QrCodePresenter(this);
		// The value from preferences replaces the intent's uid read above; the requests use this
		// one.
		uid = sp.getString("uid", "");
		accessToken = sp.getString("accessToken", "");
		// The first request is sent here, before listeners are set and before the cached image is
		// shown.
		mQrP.getQrCode(UrlConstants.getQrCode(uid, accessToken));
	}

	private void setListener() {
		mRlQrCodeReturn.setOnClickListener(this);
		refresh.setOnClickListener(this);
	}
	private void getLocalData() {
		myQRUrl = sp2.getString("myqrurl", "");
		if (!myQRUrl.equals("")) {
			Picasso.with(this).load(myQRUrl).into(mIvQrCode);
		}
	}

	// 生成二维码方法
	public void createQRImage(String url) {
		try {
			// 判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			// Rows are packed one after another: module (x, y) goes to y*QR_WIDTH + x, so (5, 2)
			// lands at index 605. Set modules become opaque black and the rest opaque white.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y))
						pixels[y * QR_WIDTH + x] = 0xff000000;
					else
						pixels[y * QR_WIDTH + x] = 0xffffffff;
				}
			}

			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			// The stride equals QR_WIDTH because the array rows have no padding.
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			mIvQrCode.setImageBitmap(bitmap);
		} catch (WriterException e) {
			// If encoding fails, the exception is printed and the current image stays.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_qrcode_return:
			finish();
			break;
		case R.id.tv_qrcode_refresh:
			try {
			// The dialog is dismissed at the start of searchQrCode, on success and failure alike.
			showProgressDialog("重新获取你的二维码", "");
			}
			catch (Exception  e){
				e.printStackTrace();
			}
			mQrP.getQrCode(UrlConstants.getQrCode(uid, accessToken));
			break;
		default:
			break;
		}
	}
	@Override
	public void searchQrCode(String jsonStr, QRcodeResponseBean mQrBean, int status, String msg) {
		dismissProgressDialog();
		if (status >= 200 && status < 300) {
			// An empty ticket means no code yet: the long toast is shown and nothing is cached or
			// loaded.
			if(mQrBean.getTicket().equals("")){
				Toast.makeText(this, "您的二维码正在努力生成中，请稍候再试", Toast.LENGTH_LONG).show();
			} else {
				String ticketEncode="";
				try {
					// If decoding throws, ticketEncode stays empty and the URL ends in "ticket=".
					ticketEncode = URLDecoder.decode(mQrBean.getTicket(),"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				editor2.putString("myqrurl", "https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket=" + ticketEncode);
				// commit writes the URL synchronously, so getLocalData finds it the next time this
				// screen is created.
				editor2.commit();// 保存二维码地址
				// Compares with the start-up cached URL to avoid reloading the image already
				// shown.
				if (!myQRUrl.equals("https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket=" + ticketEncode)) {
					Picasso.with(this).load("https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket=" + ticketEncode).into(mIvQrCode);
				}
			}
		} else if (msg.equals("invalid accessToken")) {
			// error类型accesstoken问题
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(this);
		} else {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// 友盟数据统计
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟数据统计
		MobclickAgent.onPause(this);
	}
}
