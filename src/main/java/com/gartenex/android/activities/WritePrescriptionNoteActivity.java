/*
 * Screen for writing a rich-text note on one prescription, adding images from the album or the
 * camera, and sending the note to the server. onCreate restores the camera file path, reads the
 * login values from the "UserInfo" preferences and the intent extras, then finds the views and
 * sets their listeners. The editor's text-change listener keeps noteHtml current, and that field
 * decides whether leaving needs a confirm dialog and whether sending is allowed. A chosen or shot
 * image goes through Bimp.revitionImageSize, is saved again with FileUtils and uploaded by
 * FileUploadPresenter. The uploadFile callback inserts the returned URL into the editor and into
 * imgUrl, and upLoad sends the text with that list through PrescriptionPresenter, whose
 * addPrescriptionNote callback closes the screen on success.
 */
package com.gartenex.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.request.AddPrescriptionNoteRequstBean;
import com.gartenex.android.mvp.bean.response.FileUploadResponseBean;
import com.gartenex.android.mvp.bean.response.PrescriptionNoteResponseBean;
import com.gartenex.android.mvp.bean.response.PrescriptionResponseBean;
import com.gartenex.android.mvp.presenter.FileUploadPresenter;
import com.gartenex.android.mvp.presenter.PrescriptionPresenter;
import com.gartenex.android.mvp.view.FileUploadView;
import com.gartenex.android.mvp.view.PrescriptionView;
import com.gartenex.android.testpic.Bimp;
import com.gartenex.android.testpic.FileUtils;
import com.gartenex.android.testpic.TestPicActivity;
import com.gartenex.android.tools.ErrorShowToast;
import jp.wasabeef.richeditor.RichEditor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WritePrescriptionNoteActivity extends BaseRoboActivity implements View.OnClickListener, FileUploadView,
		PrescriptionView
{

	/**
	 * Request code for the camera; the album picker uses request code 0, and onActivityResult
	 * tells the two apart by these values.
	 */
	private static final int TAKE_PICTURE = 1002;

	/** 返回按钮 */
	private RelativeLayout mReturn;
	/** 完成按钮 */
	private RelativeLayout mFinish;
	/** 拍照按钮 */
	private RelativeLayout mTakePhote;
	/** 相册按钮 */
	private RelativeLayout mPicture;
	/** 编辑框 */
	private RichEditor mEditor;
	/** 药品来源text */
	private TextView mTvSource;
	/** 用药名 */
	private TextView mTvDication;

	/**
	 * Used only in onPause to hide the soft keyboard.
	 */
	private InputMethodManager imm;

	private SharedPreferences sp;

	/**
	 * Read from preferences in onCreate, "" if absent, and put into the note request URL.
	 */
	private String accessToken;
	/** 用医id */
	private String uid;
	/** 图片上传 */
	private FileUploadPresenter mFUP;
	/** 笔记内容 */
	private String noteHtml = "";
	/** 药品来源 */
	private String medicationSource;
	/** 药名 */
	private String dicationName;
	/** 处方id */
	private int prescription_id;
	/** 处方请求 */
	private PrescriptionPresenter mpp;

	/**
	 * Server URLs of the images uploaded with a 2xx status, in upload order; sent as the note's
	 * comment images. Created in initView.
	 */
	private List<String> imgUrl;
	/**
	 * Local file to upload: for an album pick it first holds the chosen path, then the path of the
	 * saved copy.
	 */
	private String url;

	/**
	 * Camera output file path, set in photo() before the camera starts and read back when the
	 * TAKE_PICTURE result arrives; kept in the saved state in case the activity is recreated.
	 */
	private String path;
	/**
	 * The activity adds itself to this manager in onCreate.
	 */
	private MyActivityManager am;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Restored before anything else so a camera result that arrives after the activity was
		// recreated can still find its file.
		if (savedInstanceState != null)
		{
			path = savedInstanceState.getString("path");
		}
		setContentView(R.layout.activity_write_note);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		am = MyActivityManager.getInstance();
		am.addActivity(this);

		// Missing keys give empty strings, which are still used in the request URL.
		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		accessToken = sp.getString("accessToken", "");
		uid = sp.getString("uid", "");

		// getExtra must come first because it also creates both presenters; initView must run
		// before setListener and setData, which use the views it finds.
		getExtra();
		initView();
		setListener();
		setData();
	}

	private void setData()
	{
		mTvSource.setText(medicationSource);
		mTvDication.setText(dicationName);
	}

	private void setListener()
	{
		mReturn.setOnClickListener(this);
		mFinish.setOnClickListener(this);
		mTakePhote.setOnClickListener(this);
		mPicture.setOnClickListener(this);
		mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
			@Override
			public void onTextChange(String text)
			{
				// The field starts as "", and until the editor reports a change the return button,
				// the back key and upLoad all treat the note as empty.
				noteHtml = text;
			}
		});
	}

	/** 初始化布局 */
	private void initView()
	{
		mEditor = (RichEditor)findViewById(R.id.re_prescription_write_note_content);
		mReturn = (RelativeLayout)findViewById(R.id.rl_prescription_write_note_return);
		mFinish = (RelativeLayout)findViewById(R.id.rl_prescription_write_note_finish);
		mPicture = (RelativeLayout)findViewById(R.id.rl_prescription_write_note_photo);
		mTakePhote = (RelativeLayout)findViewById(R.id.rl_prescription_write_note_camera);
		mTvSource = (TextView)findViewById(R.id.tv_prescription_write_note_bname);
		mTvDication = (TextView)findViewById(R.id.tv_prescription_write_note_pname);
		imgUrl = new ArrayList<String>();
	}

	/** 从上个页面获取传递过来的extra */
	private void getExtra()
	{
		Intent intent = getIntent();
		medicationSource = intent.getStringExtra("medicationSource");
		dicationName = intent.getStringExtra("dicationName");
		// -1 when the extra is missing; the value goes into the request URL unchanged.
		prescription_id = intent.getIntExtra("id", -1);
		mFUP = new FileUploadPresenter(this);
		mpp = new PrescriptionPresenter(this);
	}

	/**
	 * The four ids differ, so at most one of the separate if blocks runs for a click.
	 */
	@Override
	public void onClick(View v)
	{
		//返回
		if (v.getId() == R.id.rl_prescription_write_note_return)
		{
			// An untouched note closes at once; any text asks first, so typed work is not lost by
			// one tap.
			if (noteHtml.equals(""))
			{
				finish();
			}
			else
			{
				showReturnDialog();
			}
		}
		//完成
		if (v.getId() == R.id.rl_prescription_write_note_finish)
		{
			upLoad();
		}
		//相机
		if (v.getId() == R.id.rl_prescription_write_note_camera)
		{
			photo();
		}
		//相册
		if (v.getId() == R.id.rl_prescription_write_note_photo)
		{
			picture();
		}
	}

	/**
	 * The back key follows the same rule as the return button.
	 */
	@Override
	public void onBackPressed()
	{
		if (noteHtml.equals(""))
		{
			finish();
		}
		else
		{
			showReturnDialog();
		}

	}

	/**
	 * 显示点击返回按钮的弹出框
	 */
	private void showReturnDialog()
	{
		// The dialog uses the shared dialog_common layout; "取消" only closes the dialog, "退出"
		// finishes the activity without sending the note.
		final AlertDialog alertDialogExit = new AlertDialog.Builder(WritePrescriptionNoteActivity.this).create();
		alertDialogExit.show();
		alertDialogExit.setCanceledOnTouchOutside(true);
		final Window window = alertDialogExit.getWindow();
		window.setContentView(R.layout.dialog_common);
		TextView tv_title = (TextView)window.findViewById(R.id.tv_dialog_title);
		tv_title.setText("退出此次编辑?");
		TextView tv_cancle = (TextView)window.findViewById(R.id.tv_dialog_cancel);
		TextView tv_assure = (TextView)window.findViewById(R.id.tv_dialog_assure);
		tv_cancle.setText("取消");
		tv_assure.setText("退出");
		tv_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				alertDialogExit.cancel();

			}
		});
		tv_assure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
	}

	private void upLoad()
	{
		// 将富文本中的html解析出来，然后调用网络请求进行通信，若请求成功，则直接回退页面，失败则显示错误信息
		if (noteHtml.equals(""))
		{
			Toast.makeText(WritePrescriptionNoteActivity.this, "总得写点什么吧", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The list holds only images already uploaded; the server answer comes back in
			// addPrescriptionNote.
			AddPrescriptionNoteRequstBean noteBean = new AddPrescriptionNoteRequstBean();
			noteBean.setCommentImgs(imgUrl);
			noteBean.setComments(getAnalysedContent(noteHtml));
			mpp.addPrescriptionNote(UrlConstants.addPrescriptionUrl(uid, prescription_id, accessToken), noteBean);
		}

	}

	/**
	 * 解析 富文本中 出现的&nbsp; 空格html
	 * 
	 * @param comments
	 * @return 转换后的String
	 */
	private String getAnalysedContent(String comments)
	{
		// Only the &nbsp; entity is turned into a plain space; all other HTML is left as it is.
		// For example, "a&nbsp;&nbsp;b" becomes "a  b".
		return comments.replaceAll("&nbsp;", " ");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (resultCode)
		{
			case Activity.RESULT_OK:
				// Album result: the chosen path arrives under the "url" extra, and a null path
				// ends the case with no upload.
				if (requestCode == 0)
				{
					url = data.getStringExtra("url");
					if (null == url)
					{
						break;
					}
					Bitmap bm;
					try
					{
						String path = url;
						bm = Bimp.revitionImageSize(path);
						// Takes the file name without folder and extension, e.g.
						// "/sdcard/a/123.jpg" gives "123"; the path needs a '.' after its last '/'
						// for this substring to work.
						String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
						FileUtils.saveBitmap(bm, "" + newStr);
						// From here on url points at the copy saved by FileUtils, not at the
						// chosen file.
						url = FileUtils.getPicPath("" + newStr); // 保存的是绝对地址
					}
					catch (IOException e)
					{
						// Unlike the camera case there is no break here, so on an IOException url
						// keeps the chosen path and that file is uploaded as it is.
						e.printStackTrace();
					}
					File urlFile = new File(url);
					// The upload URL is built from the local file name; the result arrives in
					// uploadFile, which also closes the progress dialog opened next.
					mFUP.uploadFile(UrlConstants.getUploadFileUrl(urlFile.getName()), url);
					try
					{
						showProgressDialog("图片上传中", "");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				if (requestCode == TAKE_PICTURE)
				{

					Bitmap bm;
					try
					{
						// path was set in photo() or restored from the saved state.
						bm = Bimp.revitionImageSize(path);
						String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
						FileUtils.saveBitmap(bm, "" + newStr);
						url = FileUtils.getPicPath("" + newStr); // 保存的是绝对地址
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// A failure here skips the upload, so no progress dialog is left open.
						break;
					}
					File urlFile = new File(url);
					mFUP.uploadFile(UrlConstants.getUploadFileUrl(urlFile.getName()), url);
					try
					{
						showProgressDialog("图片上传中", "");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore it if the activity is destroyed while the camera is open.
		outState.putString("path", path);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		imm.hideSoftInputFromInputMethod(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void picture()
	{
		// Clears Bimp's shared static lists before the picker opens; "chooseOne" set to true is
		// passed to TestPicActivity, and the result comes back with request code 0.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Intent intent = new Intent(this, TestPicActivity.class);
		intent.putExtra("chooseOne", true);
		startActivityForResult(intent, 0);
	}

	public void photo()
	{
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The folder is created when missing; if it neither exists nor can be made, only a toast
		// is shown and the camera is not started.
		File imageDir = new File(Environment.getExternalStorageDirectory() + "/gartenex" + "/notePic/");
		if (imageDir.exists() || imageDir.mkdirs())
		{

			// Named from the current time in milliseconds, e.g. "1234.jpg"; the camera writes the
			// photo to this file through EXTRA_OUTPUT.
			File file = new File(Environment.getExternalStorageDirectory() + "/gartenex" + "/notePic/", String.valueOf(System
					.currentTimeMillis())
					+ ".jpg");
			path = file.getPath();
			Uri imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		}
		else
		{
			Toast.makeText(this, "不能打开SD卡，请检查SD卡", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void uploadFile(String jsonStr, FileUploadResponseBean fileRsp, int status, String msg)
	{
		dismissProgressDialog();
		// A 2xx status inserts the image into the editor, records its URL and resets Bimp's shared
		// state and the FileUtils folder for the next pick.
		if (status >= 200 && status < 300)
		{
			mEditor.insertImage(fileRsp.getUrl(), "made by tester");
			imgUrl.add(fileRsp.getUrl());
			Bimp.bmp.clear();
			Bimp.drr.clear();
			Bimp.max = 0;
			Bimp.act_bool = true;
			FileUtils.deleteDir();
		}
		else if (msg.equals("invalid accessToken"))
		{
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(WritePrescriptionNoteActivity.this);
		}
		else
		{
			Toast.makeText(WritePrescriptionNoteActivity.this, msg, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Empty callbacks exist only because PrescriptionView requires them; this screen sends only
	 * addPrescriptionNote.
	 */
	@Override
	public void searchAllPrescription(String jsonStr, List<PrescriptionResponseBean> prb, int status, String msg)
	{

	}

	@Override
	public void addPrescriptionNote(String jsonStr, PrescriptionNoteResponseBean prb, int status, String msg)
	{
		// A 2xx status confirms the save and closes the screen; on failure the screen stays open
		// so the note can be sent again.
		if (status >= 200 && status < 300)
		{
			Toast.makeText(WritePrescriptionNoteActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			finish();
		}
		else if (msg.equals("invalid accessToken"))
		{
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(WritePrescriptionNoteActivity.this);
		}
		else
		{
			Toast.makeText(WritePrescriptionNoteActivity.this, msg, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void modifyPrescriptionNote(String jsonStr, PrescriptionNoteResponseBean prb, int status, String msg)
	{
	}

	@Override
	public void deletePrescriptionNote(String jsonStr, int status, String msg)
	{
	}

	@Override
	public void searchAllPrescriptionNote(String jsonStr, List<PrescriptionNoteResponseBean> prblist, int status,
			String msg)
	{
	}

	@Override
	public void searchPrescriptionNoteById(String jsonStr, List<PrescriptionNoteResponseBean> prblist, int status,
			String msg)
	{
	}

	@Override
	public void searchPrescriptionDetailById(String jsonStr, PrescriptionResponseBean prblist, int status, String msg)
	{

	}
}
