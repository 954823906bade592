/*
 * Collects a doctor's registration details (name, hospital, district, street, gender and an
 * optional avatar) and submits them through RegisterPresenter. The avatar comes from the camera
 * (request code TAKE_PICTURE) or from TestPicActivity (request code 0), and onActivityResult
 * leaves its local file path in url. On submit, a non-empty url whose file exists is first
 * uploaded through FileUploadPresenter, and the uploadFile callback then builds and sends the
 * registration. With no avatar, register() sends it at once with a fixed default image URL. The
 * register callback closes the progress dialog and, on a 2xx status, opens LoginActivity, clears
 * the stored captcha and finishes.
 */
package com.gartenex.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.citypicker.CityPicker;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.request.DocterDistrictRequestBean;
import com.gartenex.android.mvp.bean.request.HospitalRequestBean;
import com.gartenex.android.mvp.bean.request.RegisterRequestBean;
import com.gartenex.android.mvp.bean.response.DoctorDetailResponseBean;
import com.gartenex.android.mvp.bean.response.FileUploadResponseBean;
import com.gartenex.android.mvp.presenter.FileUploadPresenter;
import com.gartenex.android.mvp.presenter.RegisterPresenter;
import com.gartenex.android.mvp.view.FileUploadView;
import com.gartenex.android.mvp.view.RegisterView;
import com.gartenex.android.testpic.Bimp;
import com.gartenex.android.testpic.FileUtils;
import com.gartenex.android.testpic.TestPicActivity;
import com.gartenex.android.tools.NoDoubleClickListener;
import com.gartenex.android.utils.CircleTransform;
import com.alnevia.tools.PLog;
import com.alnevia.wheel.Datainput.Json2StringIndex;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

/**
 * 注册
 * 
 */
public class RegisterActivity extends BaseRoboActivity implements
		OnClickListener, RegisterView, FileUploadView {
	private String TAG = this.getClass().getSimpleName();

	/**
	 * The avatar opens the photo-source popup; the hospital address row opens the city picker
	 * dialog.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_register_head:
			new PopupWindows(this, mIvHead); // 修改头像
			break;
		case R.id.ll_register_hospital_address:
			initDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 上传头像照片弹框
	 * 
	 */
	public class PopupWindows extends PopupWindow {

		/**
		 * The popup shows itself as soon as it is constructed, so creating an instance is all a
		 * caller has to do.
		 */
		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.test_item_popupwindows,
					null);
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// A background drawable must be set for setOutsideTouchable to make a touch outside
			// dismiss the window.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);

			TextView bt1 = (TextView) view
					.findViewById(R.id.item_popupwindows_camera);
			TextView bt2 = (TextView) view
					.findViewById(R.id.item_popupwindows_Photo);
			TextView bt3 = (TextView) view
					.findViewById(R.id.item_popupwindows_cancel);
			// Each of the three buttons dismisses the popup after doing its own action.
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					picture();
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}

	}

	// 拍照上传图片
	private static final int TAKE_PICTURE = 0x000005;
	private String path = "";

	/**
	 * The camera writes the full-size image to the file given in EXTRA_OUTPUT, and
	 * onActivityResult reads it back from path.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File imageDir = new File(Environment.getExternalStorageDirectory()
				+ "/gartenex/headicon/");
		if (!imageDir.exists()) {
			if (!imageDir.mkdirs()) {
				Toast.makeText(this, "不能打开SD卡，请检查SD卡", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The file is named by the current time in milliseconds, e.g. "<millis>.jpg", so each
		// capture gets a new file.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/gartenex/headicon/", String.valueOf(System
				.currentTimeMillis())
				+ ".jpg");

		// path is set before the camera starts because the result callback has only this field to
		// locate the image; if mkdirs fails, path keeps its earlier value.
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	// 从相册选择图片
	public void picture() {
		// Bimp keeps static selection lists, so clearing them stops images picked earlier from
		// carrying over into this single-image pick.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Intent intent = new Intent(RegisterActivity.this, TestPicActivity.class);
		intent.putExtra("chooseOne", true);
		startActivityForResult(intent, 0);
	}

	private RegisterPresenter mRP;
	private RadioGroup group;
	private EditText mEtName, mEtHospital, mEtHospitalStreet;
	private ImageView mIvHead, mIvHospitalAddress;
	private TextView mTvHospitalAddress, mTvSubmit, mTvVersionName;
	/**
	 * gender starts as "male" to match the radio listener, which maps only rb_register_man to
	 * "male". url holds the local avatar path; headUrl holds the remote URL sent with the
	 * registration.
	 */
	private String phone = "", password = "", captcha = "", gender = "male",
			url = "", headUrl = "";
	private FileUploadPresenter mFUP;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private Context mContext;
	public Json2StringIndex jsi;
	public String[] province;
	public String[][] city;
	public Activity mact;
	private MyActivityManager am;

	private LinearLayout mLLHospitalAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mact=mActivity;
		setContentView(R.layout.activity_register);
		am=MyActivityManager.getInstance();
		am.addActivity(this);
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		editor = sp.edit();
		mContext = this;

		// 获取城市信息
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Province and city data load on a separate thread, so jsi, province and city stay
				// null until it finishes.
				jsi= new Json2StringIndex(mact);
				province = jsi.getProvincesName();
				city = jsi.getCitiesParams();
			}
		}).start();
		initView();
		setListener();
	}

	// 注册相关对象实例化
	private void initView() {
		mRP = new RegisterPresenter(this);
		mFUP = new FileUploadPresenter(this);
		// Phone, password and captcha come from the launching Intent and are null if an extra is
		// missing.
		phone = getIntent().getStringExtra("phone");
		password = getIntent().getStringExtra("password");
		captcha = getIntent().getStringExtra("captcha");
		mIvHead = (ImageView) findViewById(R.id.iv_register_head);
		group = (RadioGroup) findViewById(R.id.rb_register_gender);
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int arg1) {
				// Any checked button other than rb_register_man counts as female.
				if (radioGroup.getCheckedRadioButtonId() == R.id.rb_register_man) {
					gender = "male";
				} else {
					gender = "female";
				}
			}
		});
		mEtName = (EditText) findViewById(R.id.et_register_name);
		mEtHospital = (EditText) findViewById(R.id.et_register_hospital_name);
		mTvHospitalAddress = (TextView) findViewById(R.id.tv_register_hospital_address);
		mIvHospitalAddress = (ImageView) findViewById(R.id.iv_register_hospital_address);
		mEtHospitalStreet = (EditText) findViewById(R.id.et_register_hospital_street);
		mTvSubmit = (TextView) findViewById(R.id.tv_register_submit);
		mLLHospitalAddress = (LinearLayout) findViewById(R.id.ll_register_hospital_address);
		mTvVersionName = (TextView) findViewById(R.id.tv_register_version);
		getVersionName();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void setListener() {
		mIvHead.setOnClickListener(this);
		// register() runs from onNoDoubleClick rather than a plain onClick.
		mTvSubmit.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				register();
			}
		});
		mLLHospitalAddress.setOnClickListener(this);
	}

	private AlertDialog alertDialog;
	private TextView citypicker_assure;
	private TextView citypicker_cancel;
	private CityPicker citypicker;
	/**
	 * distictId stays 0 unless the picker's confirm button is pressed; the address text can also
	 * be set by request code 21, which leaves it at 0.
	 */
	private int distictId;

	public void initDialog() {
		View custom_dialog_view = LayoutInflater.from(this).inflate(
				R.layout.city_picker_dialog, null);
		citypicker = (CityPicker) custom_dialog_view
				.findViewById(R.id.citypicker);

		// The dialog is shown before its window content is replaced, so the custom picker layout
		// replaces the default dialog layout in an existing window.
		alertDialog = new AlertDialog.Builder(this).show();
		Window window = alertDialog.getWindow();
		window.setContentView(custom_dialog_view);
		citypicker_assure = (TextView) window
				.findViewById(R.id.citypicker_confirm);
		citypicker_cancel = (TextView) window
				.findViewById(R.id.citypicker_cancel);

		citypicker_assure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The district code is kept for the request, and the readable name goes into the
				// address field that register() checks for emptiness.
				distictId = citypicker.getCity_code_string();
				mTvHospitalAddress.setText(citypicker.getCity_string());
				alertDialog.dismiss();
			}
		});
		citypicker_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * 提交注册参数
	 */
	private void register() {
		// 判断信息填写是否完整
		if (mEtName.getText().toString().equalsIgnoreCase("")) {
			// Fields are checked in order: name, hospital, then address; only the first empty one
			// is reported. An empty check is used, so a value of spaces such as "  " passes.
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (mEtHospital.getText().toString().equalsIgnoreCase("")) {
			Toast.makeText(this, "医院不能为空", Toast.LENGTH_SHORT).show();
		} else if (mTvHospitalAddress.getText().toString()
				.equalsIgnoreCase("")) {
			Toast.makeText(this, "医院地址不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// url is null when the gallery result carried no "url" extra, so both null and empty
			// take the default-avatar branch.
			if (url != null && !url.equalsIgnoreCase("")) {
				File uploadFile = new File(url);
				if (uploadFile.exists()) {
					// 先上传头像，上传成功后再注册
					try {
						showProgressDialog("", "");
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The registration is not sent here; it is sent from uploadFile once the
					// upload returns. The progress dialog stays open until the register callback.
					mFUP.uploadFile(UrlConstants.getUploadFileUrl(uploadFile
							.getName()), url);
				} else {
					// With a path set but no file behind it, nothing is sent and no request
					// starts.
					Toast.makeText(this, "头像文件不存在，请重新选择", Toast.LENGTH_SHORT).show();
				}
			}

			// 如果没选头像就用默认的
			else {
				headUrl = "http://avatars.example/2de000b862328a4fc861cdc8fd8db540.JPEG";
				RegisterRequestBean regRst = new RegisterRequestBean();
				HospitalRequestBean hospital = new HospitalRequestBean();
				// This branch trims both parts and joins them with a space, e.g. "CityName" and
				// "No. 5 Street" give "CityName No. 5 Street".
				String address = mTvHospitalAddress.getText().toString().trim()
						+ " " + mEtHospitalStreet.getText().toString().trim();
				hospital.setAddress(address);
				hospital.setHospitalName(mEtHospital.getText().toString());

				DocterDistrictRequestBean ddrb = new DocterDistrictRequestBean();
				ddrb.setid(distictId);
				regRst.setDoctorDistrictId(ddrb);

				regRst.setHospital(hospital);
				regRst.setPassword(password);
				regRst.setPhone(phone);
				regRst.setRealName(mEtName.getText().toString());
				regRst.setGender(gender);
				regRst.setFaviconUrl(headUrl);
				mRP.register(UrlConstants.getRegisterUrl(captcha), regRst);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK results are handled; a cancelled pick or capture leaves url unchanged.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 0) {
				// The gallery picker returns a file path that is resized and saved as a new copy
				// before use.
				url = data.getStringExtra("url");
				if (url != null) {
					try {
						// 首先需要对图片的大小进行处理
						String path = url;
						Bitmap bm = Bimp.revitionImageSize(path);
						// The new file name is the text between the last "/" and the last ".",
						// e.g. "/sdcard/DCIM/img_01.jpg" gives "img_01".
						String newStr = path.substring(path.lastIndexOf("/") + 1,
								path.lastIndexOf("."));
						FileUtils.saveBitmap(bm, "" + newStr);
						// If resizing throws IOException, url keeps the original gallery path and
						// the preview loads that file.
						url = FileUtils.getPicPath("" + newStr);
					} catch (IOException e) {
						e.printStackTrace();
					}
					File urlFile = new File(url);
					if (urlFile.exists()) {
						Picasso.with(this).load(urlFile)
								.error(R.drawable.icon_head)
								.transform(new CircleTransform()).into(mIvHead);
					}
				}
			} else if (requestCode == 21) {
				// Request code 21 fills the address text directly without changing distictId.
				String address = data.getStringExtra("address");
				mTvHospitalAddress.setText(address);
			}
			break;
		default:
			break;
		}

		// Only a taken photo replaces url; a cancelled capture keeps the earlier choice.
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
			// TAKE_PICTURE is 5, so the camera result never meets the requestCode 0 gallery branch
			// above.
			File urlFile = new File(path);
			Picasso.with(this).load(urlFile).error(R.drawable.icon_head)
					.transform(new CircleTransform()).into(mIvHead);
			url = path;
		}
	}

	@Override
	public void uploadFile(String jsonStr, FileUploadResponseBean fileRsp,
			int status, String msg) {
		// Registration only goes ahead after the avatar upload returns a 2xx status. On failure
		// the progress dialog shown in register() is dismissed here.
		if (status >= 200 && status < 300) {
			PLog.e(this.getClass(), fileRsp.getUrl());
			headUrl = fileRsp.getUrl();
			// 再注册
			RegisterRequestBean regRst = new RegisterRequestBean();
			HospitalRequestBean hospital = new HospitalRequestBean();
			// Unlike the default-avatar branch, this one does not trim the two parts and joins
			// them with no separator.
			String address = mTvHospitalAddress.getText().toString()
					+ mEtHospitalStreet.getText().toString();
			hospital.setAddress(address);
			hospital.setHospitalName(mEtHospital.getText().toString());
			regRst.setHospital(hospital);
			regRst.setPassword(password);
			regRst.setPhone(phone);
			regRst.setRealName(mEtName.getText().toString());
			regRst.setGender(gender);
			regRst.setFaviconUrl(headUrl);
			DocterDistrictRequestBean ddrb = new DocterDistrictRequestBean();
			ddrb.setid(distictId);
			regRst.setDoctorDistrictId(ddrb);
			mRP.register(UrlConstants.getRegisterUrl(captcha), regRst);
			// /删除拍照及关联自己添加的图片
			Bimp.bmp.clear();
			Bimp.drr.clear();
			Bimp.max = 0;
			Bimp.act_bool = true;
			FileUtils.deleteDir();
		} else {
			// The progress dialog from register() closes here, because no registration request
			// follows a failed upload.
			dismissProgressDialog();
			Toast.makeText(this, "网络错误 " + status, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void register(String jsonStr, DoctorDetailResponseBean regRsp,
			int status, String msg) {
		// The dialog is dismissed on every call, including the default-avatar path, where none was
		// shown.
		dismissProgressDialog();
		if (status >= 200 && status < 300) {
			Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
			FileUtils.deleteDir();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// The login screen is started and the result set before finish(), so the screen that
			// started this one also gets RESULT_OK.
			setResult(RESULT_OK, intent);
			// Clearing the stored captcha means it is not reused after a successful registration.
			editor.putString("currentCaptcha", "");
			editor.commit();
			finish();
		} else {
			Toast.makeText(this, "网络出错", Toast.LENGTH_SHORT).show();
			MobclickAgent.reportError(mContext, "RegisterActivity register status="
					+ status + " msg=" + msg + " json=" + jsonStr);
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	/**
	 * 获取版本信息
	 */
	private void getVersionName() {
		// If the package lookup fails, the version label is set to an empty string.
		String version = "";
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		mTvVersionName.setText(version);

	}
}
