/*
 * Shows one saved prescription note, passed in through Intent extras, in a rich-text editor that
 * starts read-only, and lets the user edit it, add an image from the gallery or the camera, save
 * it or delete it. The edit and finish controls switch edit mode by changing the editor's
 * focusability and whether the picture and camera rows respond to clicks. The editor's text-change
 * listener keeps content current. Picked or captured images are resized, saved and sent through
 * FileUploadPresenter, and its uploadFile callback puts the returned URL into both the editor and
 * imgUrl. Saving and deleting go through PrescriptionPresenter, and its callbacks dismiss the
 * progress dialog and close the screen on a 2xx status.
 */
package com.gartenex.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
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
import com.gartenex.android.utils.CircleTransform;
import jp.wasabeef.richeditor.RichEditor;
import jp.wasabeef.richeditor.RichEditor.OnTextChangeListener;
import com.alnevia.tools.PLog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyNotesDetailActivity extends BaseRoboActivity implements
		OnClickListener, PrescriptionView, FileUploadView {
	private RichEditor mRichEditor;
	private ImageView mIvEdit, mIvDelete, mIvHead;
	private RelativeLayout mRlReturn, mRlPicture, mRlCamera;
	private TextView mTvFinish, mTvName, mTvSource, mTvPrescriptionName,
			mTvTime;
	private MyActivityManager am;
	private SharedPreferences sp, sp2;
	private InputMethodManager imm;
	private DateUtils mDate;
	private PrescriptionPresenter mpp;
	private FileUploadPresenter mFUP;
	private AddPrescriptionNoteRequstBean noteBean;
	/**
	 * content follows the editor's current HTML through onTextChange, while originContent keeps
	 * the text received at start; comparing the two decides whether leaving needs the save prompt.
	 */
	private String content, originContent, precriptionName;
	private String sourceName;
	/**
	 * url holds the image path being processed or uploaded; path holds the camera output file and
	 * is kept in the saved instance state.
	 */
	private String url, path;
	private long updateTime;
	private int id;
	private String accessToken, uid;
	/**
	 * Set true when edit is tapped and false when finish is tapped.
	 */
	private boolean isEditting;
	private Context mContext;
	/**
	 * Request code for camera results; gallery results use request code 0, and onActivityResult
	 * tells the two apart by these values.
	 */
	private static final int TAKE_PICTURE = 1002;
	/**
	 * Image URLs sent with the note: it starts from the "imgUrl" extra, grows with each successful
	 * upload, and is rebuilt from the HTML when finish is tapped.
	 */
	private List<String> imgUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_note_detail);
		// The camera activity runs in front of this one, and this screen can be recreated before
		// the result arrives; restoring path lets onActivityResult still find the captured file.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
		}
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mContext = getApplicationContext();
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		// The access token and uid stored here go into every request URL built below; sp2 supplies
		// the doctor's head icon and name for the header.
		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		accessToken = sp.getString("accessToken", "");
		uid = sp.getString("uid", "");
		sp2 = getSharedPreferences("DoctorInfoMation", Context.MODE_PRIVATE);
		isEditting = false;
		// getExtra must run before setData, which reads the extracted fields, and initView must
		// run before setListener, which attaches listeners to the views it finds.
		getExtra();
		initView();
		setListener();
		setData();
	}

	private void setListener() {
		mIvEdit.setOnClickListener(this);
		mIvDelete.setOnClickListener(this);
		mRlReturn.setOnClickListener(this);
		mTvFinish.setOnClickListener(this);
		mRlPicture.setOnClickListener(this);
		mRlCamera.setOnClickListener(this);
		// Each edit replaces content with the editor's full HTML, so content always holds the
		// latest text for the back check and for saving.
		mRichEditor.setOnTextChangeListener(new OnTextChangeListener() {

			@Override
			public void onTextChange(String text) {
				content = text;
			}
		});
	}

	private void initView() {
		mRlReturn = (RelativeLayout) findViewById(R.id.rl_my_note_detail_return);
		mIvEdit = (ImageView) findViewById(R.id.iv_my_note_detail_edit);
		mIvDelete = (ImageView) findViewById(R.id.iv_my_note_detail_delete);
		mRichEditor = (RichEditor) findViewById(R.id.re_my_note_detail_content);
		mRlPicture = (RelativeLayout) findViewById(R.id.rl_my_note_detail_photo);
		mRlCamera = (RelativeLayout) findViewById(R.id.rl_my_note_detail_camera);
		mTvFinish = (TextView) findViewById(R.id.tv_my_note_detail_finish);
		mIvHead = (ImageView) findViewById(R.id.iv_my_notes_detail_head);
		mTvName = (TextView) findViewById(R.id.tv_my_notes_detail_name);
		mTvTime = (TextView) findViewById(R.id.tv_my_notes_detail_time);
		mTvSource = (TextView) findViewById(R.id.tv_my_notes_detail_source_name);
		mTvPrescriptionName = (TextView) findViewById(R.id.tv_my_notes_detail_prescription_name);
	}

	private void getExtra() {
		Intent intent = getIntent();
		content = intent.getStringExtra("comments");
		id = intent.getIntExtra("id", 0);
		// Snapshot of the starting text; content is compared against it to detect unsaved edits.
		originContent = content;
		imgUrl = new ArrayList<String>();
		imgUrl = intent.getStringArrayListExtra("imgUrl");
		updateTime = intent.getLongExtra("updatedtimestamp", 0);
		sourceName = intent.getStringExtra("medicationSource");
		precriptionName = intent.getStringExtra("dicationName");
		mFUP = new FileUploadPresenter(this);
		mpp = new PrescriptionPresenter(this);
		// Pre-filled with the starting images and text; the finish handler overwrites both before
		// sending.
		noteBean = new AddPrescriptionNoteRequstBean();
		noteBean.setCommentImgs(imgUrl);
		noteBean.setComments(content);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private void setData() {
		mRichEditor.setHtml(content);
		// The note is read-only until edit is tapped, which makes the editor focusable again.
		mRichEditor.setFocusableInTouchMode(false);
		mRichEditor.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true marks the long click as handled, so no default long-press action
				// runs on the editor.
				return true;
			}
		});
		// If the head icon fails to load, the icon_head drawable is shown instead, cut to a circle
		// by CircleTransform like a loaded image.
		Picasso.with(this).load(sp2.getString("headicon", "1"))
				.transform(new CircleTransform()).error(R.drawable.icon_head)
				.into(mIvHead);
		mTvName.setText(sp2.getString("name", "医生"));
		mTvTime.setText(com.gartenex.android.utils.DateUtils.getDateAndTimeByLong(updateTime));
		mTvSource.setText(sourceName);
		mTvPrescriptionName.setText(precriptionName);
		// The photo and camera rows stay inert outside edit mode.
		mRlCamera.setClickable(false);
		mRlPicture.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		// Finish leaves edit mode, shows a progress dialog and sends the modification;
		// modifyPrescriptionNote dismisses the dialog when the reply arrives.
		if (v.getId() == R.id.tv_my_note_detail_finish) {
			try {
				showProgressDialog("修改中", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			isEditting = false;
			mRichEditor.setFocusableInTouchMode(false);
			mRlCamera.setClickable(false);
			mRlPicture.setClickable(false);
			mIvEdit.setVisibility(View.VISIBLE);
			mTvFinish.setVisibility(View.GONE);
			reAnalyseImgUrl();
			noteBean.setCommentImgs(imgUrl);
			// The saved comment is the edited HTML with `&nbsp;` turned into plain spaces; imgUrl
			// is sent alongside it.
			noteBean.setComments(getAnalysedContent(content));
			mpp.modifyPrescriptionNote(UrlConstants.modifyPrescriptionNotes(uid,
					id, accessToken), noteBean);
		}
		if (v.getId() == R.id.rl_my_note_detail_return) {
			// With unchanged text the screen closes at once; otherwise the user is asked whether
			// to save.
			if (content.equals(originContent)) {
				finish();
			} else {
				showReturnDialog();
			}
		}
		if (v.getId() == R.id.iv_my_note_detail_edit) {
			mIvEdit.setVisibility(View.GONE);
			mTvFinish.setVisibility(View.VISIBLE);
			mRlCamera.setClickable(true);
			mRlPicture.setClickable(true);
			isEditting = true;
			mRichEditor.setFocusableInTouchMode(true);
			mRichEditor.requestFocus();
		}
		if (v.getId() == R.id.iv_my_note_detail_delete) {
			showDeleteDialog();
		}
		if (v.getId() == R.id.rl_my_note_detail_camera) {
			photo();
		}
		if (v.getId() == R.id.rl_my_note_detail_photo) {
			picture();
		}
	}

	/**
	 * Rebuilds imgUrl from the current editor HTML, so images the user removed in the editor are
	 * dropped from the list before saving. Each match is assumed to start with the 10 characters
	 * `<img src="`; the URL runs to the next quote, before the alt the editor adds. For example,
	 * `<img src="a.jpg" alt="x">` gives "a.jpg".
	 */
	private void reAnalyseImgUrl() {
		// The lazy ".*?" stops at the first '>', so two adjacent img tags give two separate
		// matches instead of one long one.
		String regex = "<img.*?>";
		String input = content;
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(input);
		// Clearing first makes the list hold only the images still present in the HTML; HTML
		// without img tags leaves it empty.
		imgUrl.clear();
		while (m.find()) {
			PLog.e(getClass(),
					"img url="
							+ m.group(0)
									.substring(10, m.group(0).indexOf('"', 10)));
			imgUrl.add(m.group(0).substring(10, m.group(0).indexOf('"', 10)));
		}
	}
	
	/**
	 *处理HTML中原有的一些符号      
	 */
	private String getAnalysedContent(String comments){
		// Only `&nbsp;` is converted; other HTML entities are sent as they are.
		return comments.replaceAll("&nbsp;", " ");
	}

	@Override
	public void onBackPressed() {
		// The system back key follows the same rule as the return button.
		if (content.equals(originContent)) {
			finish();
		} else {
			showReturnDialog();
		}
	}

	private void upLoad() {
		// Empty text is refused with a toast. Otherwise a fresh bean carrying the raw content and
		// imgUrl is sent as a new note through addPrescriptionNote, not as a modification.
		if (content.equals("")) {
			Toast.makeText(this, "总得写点什么吧", Toast.LENGTH_SHORT).show();
		} else {
			AddPrescriptionNoteRequstBean noteBean = new AddPrescriptionNoteRequstBean();
			noteBean.setCommentImgs(imgUrl);
			noteBean.setComments(content);
			mpp.addPrescriptionNote(
					UrlConstants.addPrescriptionUrl(uid, id, accessToken),
					noteBean);
		}
	}

	/**
	 * 本地图片
	 */
	public void picture() {
		// The static Bimp lists are cleared so that earlier selections don't carry into this pick;
		// "chooseOne" asks the picker for a single image, and request code 0 routes the result.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Intent intent = new Intent(this, TestPicActivity.class);
		intent.putExtra("chooseOne", true);
		startActivityForResult(intent, 0);
	}

	/**
	 * 拍照
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Photos go to gartenex/notePic on external storage. The directory is created if missing,
		// and the camera is not opened if creating it fails.
		File imageDir = new File(Environment.getExternalStorageDirectory()
				+ "/gartenex/notePic/");
		if (!imageDir.exists() && !imageDir.mkdirs()) {
			Toast.makeText(this, "不能打开SD卡，请检查SD卡", Toast.LENGTH_SHORT).show();
		} else {
			// The file is named after the current time in milliseconds plus ".jpg", giving each
			// capture its own name.
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/gartenex/notePic/", String.valueOf(System
					.currentTimeMillis()) + ".jpg");
			// Stored in a field, and in the saved state, because onActivityResult needs it to find
			// the captured image.
			path = file.getPath();
			Uri imageUri = Uri.fromFile(file);
			// With EXTRA_OUTPUT the camera writes the full image to this file instead of returning
			// it in the result Intent.
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	/**
	 * Shared by the return and delete dialogs; the isShowing check keeps repeated taps from
	 * stacking another dialog on top of one already open.
	 */
	private Dialog alertDialogExit;

	@SuppressWarnings("deprecation")
	private void showReturnDialog() {
		// Empty text gets a toast instead of the prompt, and the screen stays open.
		if (content.equals("")) {
			Toast.makeText(mContext, "总得写点什么吧", Toast.LENGTH_SHORT).show();
		} else {
			if (alertDialogExit == null || !alertDialogExit.isShowing()) {
				alertDialogExit = new AlertDialog.Builder(this).create();
				alertDialogExit.show();
				// The custom layout is set only after show(), once the dialog's window exists.
				alertDialogExit.setCanceledOnTouchOutside(false);
				Window window = alertDialogExit.getWindow();
				window.setContentView(R.layout.dialog_common);
				TextView tv_title = (TextView) window
						.findViewById(R.id.tv_dialog_title);
				tv_title.setText("是否保存当前所做的修改?");
				TextView tv_cancle = (TextView) window
						.findViewById(R.id.tv_dialog_cancel);
				TextView tv_assure = (TextView) window
						.findViewById(R.id.tv_dialog_assure);
				tv_cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Declining to save drops the edits and closes the screen.
						alertDialogExit.cancel();
						finish();
					}
				});
				tv_assure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Saving here sends the raw content. The finish button instead rebuilds
						// the images and replaces `&nbsp;` first.
						AddPrescriptionNoteRequstBean noteBean = new AddPrescriptionNoteRequstBean();
						noteBean.setCommentImgs(imgUrl);
						noteBean.setComments(content);
						mpp.modifyPrescriptionNote(UrlConstants
								.modifyPrescriptionNotes(uid, id, accessToken),
								noteBean);
						// The screen closes later, in modifyPrescriptionNote, and only when the
						// server reports success.
						alertDialogExit.cancel();
					}
				});
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void showDeleteDialog() {
		if (alertDialogExit == null || !alertDialogExit.isShowing()) {
			alertDialogExit = new AlertDialog.Builder(this).create();
			alertDialogExit.show();
			alertDialogExit.setCanceledOnTouchOutside(false);
			Window window = alertDialogExit.getWindow();
			window.setContentView(R.layout.dialog_common);
			TextView tv_title = (TextView) window
					.findViewById(R.id.tv_dialog_title);
			tv_title.setText("确认删除当前笔记?");
			TextView tv_cancle = (TextView) window
					.findViewById(R.id.tv_dialog_cancel);
			TextView tv_assure = (TextView) window
					.findViewById(R.id.tv_dialog_assure);
			tv_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					alertDialogExit.cancel();
				}
			});
			tv_assure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The request goes out first, then the progress dialog, which
					// deletePrescriptionNote dismisses.
					mpp.deletePrescriptionNote(UrlConstants
							.deletePrescriptionNotes(uid, id, accessToken));
					try {
						showProgressDialog("删除中", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					alertDialogExit.cancel();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The editor regains focus on every result, including a cancel, so typing can go on after
		// the camera or picker closes.
		mRichEditor.setFocusableInTouchMode(true);
		mRichEditor.requestFocus();
		switch (resultCode) {
		case RESULT_CANCELED:
			break;
		case RESULT_OK:
			if (requestCode == 0) {
				url = data.getStringExtra("url");
				// No "url" extra means nothing was chosen, so nothing is uploaded.
				if (url == null)
					break;
				try {
					String path = url;
					Bitmap bm = Bimp.revitionImageSize(path);
					// The base name sits between the last '/' and the last '.', e.g.
					// "/dcim/IMG_01.jpg" gives "IMG_01". The resized bitmap is saved under that
					// name, and url switches to the saved copy's path.
					String newStr = path.substring(path.lastIndexOf("/") + 1,
							path.lastIndexOf("."));
					FileUtils.saveBitmap(bm, "" + newStr);

					url = FileUtils.getPicPath("" + newStr);

				} catch (IOException e) {
					e.printStackTrace();
				}
				// If resizing or saving threw IOException, url still holds the picked path and
				// that file is uploaded as it is.
				File urlFile = new File(url);
				// The upload URL carries the file's name; uploadFile dismisses the progress dialog
				// shown next.
				mFUP.uploadFile(UrlConstants.getUploadFileUrl(urlFile.getName()), url);
				try {
					showProgressDialog("图片上传中", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == TAKE_PICTURE) {
				try {
					// Uses the field set by photo() or restored in onCreate; the local variable
					// shadows it only within this block.
					String path = this.path;
					Bitmap bm = Bimp.revitionImageSize(path);
					String newStr = path.substring(path.lastIndexOf("/") + 1,
							path.lastIndexOf("."));
					FileUtils.saveBitmap(bm, "" + newStr);

					url = FileUtils.getPicPath("" + newStr);

				} catch (IOException e) {
					e.printStackTrace();
				}
				File urlFile = new File(url);
				// If the block above threw, url keeps whatever value it held before, and that is
				// what gets uploaded.
				mFUP.uploadFile(UrlConstants.getUploadFileUrl(urlFile.getName()), url);
				try {
					showProgressDialog("图片上传中", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Left empty: this screen takes no action on these results.
	 */
	@Override
	public void searchAllPrescription(String jsonStr,
			List<PrescriptionResponseBean> prb, int status, String msg) {

	}

	@Override
	public void addPrescriptionNote(String jsonStr,
			PrescriptionNoteResponseBean prb, int status, String msg) {

	}

	@Override
	public void modifyPrescriptionNote(String jsonStr,
			PrescriptionNoteResponseBean prb, int status, String msg) {
		dismissProgressDialog();
		// Any 2xx status counts as success. An "invalid accessToken" message gets the shared
		// token-error toast, and any other message is shown as it is.
		if (status >= 200 && status < 300) {
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			if (msg.equals("invalid accessToken")) {
				ErrorShowToast est = ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(this);
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void deletePrescriptionNote(String jsonStr, int status, String msg) {
		dismissProgressDialog();
		if (status >= 200 && status < 300) {
			Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			if (msg.equals("invalid accessToken")) {
				ErrorShowToast est = ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(this);
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void searchAllPrescriptionNote(String jsonStr,
			List<PrescriptionNoteResponseBean> prblist, int status, String msg) {

	}

	@Override
	public void searchPrescriptionNoteById(String jsonStr,
			List<PrescriptionNoteResponseBean> prblist, int status, String msg) {
		// Only failures are handled here; a successful lookup changes nothing on this screen.
		if (status < 200 || status >= 300) {
			if (msg.equals("invalid accessToken")) {
				ErrorShowToast est = ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(this);
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void uploadFile(String jsonStr, FileUploadResponseBean fileRsp,
			int status, String msg) {
		dismissProgressDialog();
		if (status >= 200 && status < 300) {
			//插入文本图片
			mRichEditor.insertImage(fileRsp.getUrl(), "made by pounds");
			imgUrl.add(fileRsp.getUrl());
			// The static picker state is reset so that the next pick starts empty.
			Bimp.bmp.clear();
			Bimp.drr.clear();
			Bimp.max = 0;
			Bimp.act_bool = true;
			FileUtils.deleteDir();
		} else {
			if (msg.equals("invalid accessToken")) {
				ErrorShowToast est = ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(this);
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void searchPrescriptionDetailById(String jsonStr,
			PrescriptionResponseBean prblist, int status, String msg) {

	}

}
