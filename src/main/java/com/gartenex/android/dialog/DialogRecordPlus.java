/*
 * Shows a dialog listing the user's record templates and sends the chosen one to the next screen.
 * The constructor runs getExtra, initView, setData and setListener in that order. The credentials
 * must be read before they go into the template URL, and the presenter and list view must exist
 * before the request is sent and listeners are attached. TemplatePresenter answers through the
 * TemplateView callbacks, and only searchAllTemp acts on its answer, by filling the list.
 */
package com.gartenex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.R;
import com.gartenex.android.activities.MineRecordActivity;
import com.gartenex.android.activities.PatientMainActivity;
import com.gartenex.android.activities.RecordMineDetailActivity;
import com.gartenex.android.adapter.ListRecordAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.TemplateCreateAgendaResponseBean;
import com.gartenex.android.mvp.bean.response.TemplateResponseBean;
import com.gartenex.android.mvp.presenter.TemplatePresenter;
import com.gartenex.android.mvp.view.TemplateView;

import java.util.List;

public class DialogRecordPlus implements View.OnClickListener, TemplateView {

    private Context mContext;
    Button sure;
    EditText editText;
    TextView textView;
    Dialog dialog;
    Dialogcallback dialogcallback;
    private SharedPreferences sp;
    private String uid;
    private String accessToken;
    private ListView mListView;
    private View mView;
    private TemplatePresenter mTP;
    private List<TemplateResponseBean> mTemplateList;
    private ListRecordAdapter mAdapter;
    private RelativeLayout mModelStorage;
    private String pName;
    
    /**
     * Builds the styled dialog and sends the template request during construction, so callers only
     * need show to display it.
     */
    public DialogRecordPlus(Context con, String patientName) {
        this.mContext = con;
        this.pName = patientName;
        dialog = new Dialog(mContext, R.style.ShareDialog);
        dialog.setContentView(R.layout.dialog_record_plus_list);
        getExtra();
        initView();
        setData();
        setListener();

    }

    /**
     * Reads uid and accessToken from the private UserInfo preferences; a missing key yields an
     * empty string, which is then passed as is into the URL and intents.
     */
    private void getExtra() {
        sp = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        uid = sp.getString("uid", "");
        accessToken = sp.getString("accessToken", "");
        
    }

    private void initView() {
        mTP = new TemplatePresenter(this);
        mListView = (ListView) dialog.findViewById(R.id.dialog_lv_record_plus);
        mModelStorage = (RelativeLayout) dialog.findViewById(R.id.dialog_record_plus_list_modelstorage);
    }
    
    /**
     * Requests every template for this user; the answer arrives in searchAllTemp.
     */
    private void setData() {
        mTP.searchAllTemp(UrlConstants.getAllTemplateUrl(uid, accessToken));
    }
    
    private void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Closes the dialog before leaving it. position indexes mTemplateList directly
                // because this plain ListView has no header row, and rows exist only once
                // searchAllTemp has set the adapter.
                dialog.dismiss();
                Intent detailIntent = new Intent(mContext, RecordMineDetailActivity.class);
                detailIntent.putExtra("pName", pName);
                // The patient id comes from the static PatientMainActivity.pid, not from this
                // dialog's own fields.
                detailIntent.putExtra("patientId", PatientMainActivity.pid);
                detailIntent.putExtra("uid", uid);
                detailIntent.putExtra("accessToken", accessToken);
                detailIntent.putExtra("rid", mTemplateList.get(position).getId());
                mContext.startActivity(detailIntent);
            }
        });
        
        // Leaves the dialog open and starts MineRecordActivity with visitRecord set to true and
        // the same credentials.
        mModelStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mineRecordIntent = new Intent(mContext, MineRecordActivity.class);
                mineRecordIntent.putExtra("uid", uid);
                mineRecordIntent.putExtra("visitRecord", true);
                mineRecordIntent.putExtra("accessToken", accessToken);
                mContext.startActivity(mineRecordIntent);
            }
        });
    }
    

    /**
     * Required by View.OnClickListener; the real click handling is in the listeners set by
     * setListener.
     */
    @Override
    public void onClick(View v) {
        
    }

    public interface Dialogcallback {
        public void dialogdo(String data);
    }

    public void setDialogCallback(Dialogcallback dialogcallback) {
        this.dialogcallback = dialogcallback;
    }

    public void setContent(String content) {
        this.textView.setText(content);
    }

    public void show() {
        dialog.show();
    }

    /**
     * hide keeps the dialog's window so show can bring it back, whereas dismiss removes it.
     */
    public void hide() {
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }
    
    @Override
    public void createTem(String jsonStr, TemplateResponseBean tempRsp, int httpCode, String error) {
        
    }

    @Override
    public void modifyTem(String jsonStr, TemplateResponseBean tempRsp, int httpCode, String error) {
        
    }
    
    @Override
    public void searchTemp(String jsonStr, TemplateResponseBean searchTempById, int httpCode, String error) {
        
    }
    
    /**
     * On a 2xx status the received list replaces mTemplateList behind a new adapter, so a repeated
     * call shows only the latest result. Any other status keeps the old rows and shows a short
     * network-error toast without reading error.
     */
    @Override
    public void searchAllTemp(String jsonStr, List<TemplateResponseBean> searchTempList, int httpCode, String error) {
        if (httpCode >= 200 && httpCode < 300) {
            mTemplateList = searchTempList; 
            mAdapter = new ListRecordAdapter(mContext, mTemplateList);
            mListView.setAdapter(mAdapter);
        } else {
            Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void deleteTempById(String jsonStr, int httpCode, String error) {
        
    }
    
    @Override
    public void searchManagerAllTemp(String jsonStr, List<TemplateResponseBean> searchTempList, int httpCode, String error) {
        
    }
    
    @Override
    public void templateAddAgenda(String jsonStr, TemplateCreateAgendaResponseBean mTCARsp, int httpCode, String error) {

    }

}
