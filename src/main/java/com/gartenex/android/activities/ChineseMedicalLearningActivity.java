/*
 * Shows a two-page screen for looking up prescriptions, with page 0 searching by symptom and page
 * 1 by drug, under one shared search bar and a hint list. A verification flag is read once from
 * the UserInfo preferences. It decides whether typing fetches hints through the presenter and
 * whether searches and hint picks reach the page fragments; when it is false, each such action
 * shows a toast instead. SELECTION_TYPE tracks the active page and chooses both the hint URL and
 * which fragment gets a query. Hint lists come back through the getHint view callback, which fills
 * the list.
 */
package com.gartenex.android.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.FragmentTabPagerAdapter;
import com.gartenex.android.adapter.LearningHintAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.fragment.BaseFragment;
import com.gartenex.android.fragment.LearnPrescriptionByDrugsFragment;
import com.gartenex.android.fragment.LearnPrescriptionBySymptom;
import com.gartenex.android.mvp.bean.response.JDTDataBean;
import com.gartenex.android.mvp.presenter.JDTPrescriptionPresenter;
import com.gartenex.android.mvp.view.JDTPrescriptionView;
import com.gartenex.android.view.MyIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class ChineseMedicalLearningActivity extends FragmentActivity implements
        View.OnClickListener, JDTPrescriptionView {

    private RelativeLayout mRlByDrug, mRlBySymptom, mRlSearch;
    private RelativeLayout mRlReturn;
    private PullToRefreshListView mPlvHintList;
    private InputMethodManager imm;
    private EditText mEtSearchBar;
    /**
     * Active search mode: 1 means symptom (page 0) and 2 means drug (page 1). It starts at 1 to
     * match the pager's first page, and tab clicks and page swipes keep it in step.
     */
    private int SELECTION_TYPE = 1;
    private Context mContext;
    /**
     * Read only once in onCreate, so a change to the stored flag takes effect only when the
     * activity is created again.
     */
    private boolean status;// 是否验证通过
    private SharedPreferences sp;

    private JDTPrescriptionPresenter mHP;
    /**
     * Last non-null hint list received; item clicks index into it, so it must match the rows of
     * the current adapter.
     */
    private List<String> HintList;
    private LearningHintAdapter LHAdapter;

    private LearnPrescriptionBySymptom symptomF;
    private LearnPrescriptionByDrugsFragment drugF;
    private List<BaseFragment> LearnFragmentList;
    private FragmentTabPagerAdapter mTabPagerAgendaAdapter;
    private ViewPager mVpMedicalLearn;
    private MyIndicatorView titleIndicator;

    private MyActivityManager am;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chinese_medical_learning);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        am = MyActivityManager.getInstance();
        am.addActivity(this);
        mContext = getApplicationContext();
        sp = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Must be read before setListener, which uses it to choose between attaching the text
        // watcher and locking the search bar.
        status = sp.getBoolean("status", false);
        initView();
        setListener();
    }

    private void setListener() {
        mRlReturn.setOnClickListener(this);
        mRlSearch.setOnClickListener(this);
        mRlByDrug.setOnClickListener(this);
        mRlBySymptom.setOnClickListener(this);

        mPlvHintList.setMode(PullToRefreshBase.Mode.DISABLED);
        mPlvHintList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (status) {
                    // Row position p maps to HintList index p - 1; for example, tapping position 1
                    // sends the first hint to the active page's fragment.
                    if (SELECTION_TYPE == 1) {
                        // 根据症状查药方
                        symptomF.setFragmentAction(HintList.get(position - 1));
                    } else {
                        // 根据药物查药方
                        drugF.setFragmentAction(HintList.get(position - 1));
                    }
                    // The list is hidden before hintImm clears the text, and the watcher ignores
                    // empty text, so clearing does not bring the list back.
                    mPlvHintList.setVisibility(View.GONE);
                    hintImm();
                } else {
                    Toast.makeText(mContext,
                            "您还未通过认证，该功能无法使用，请尽快联系业务员审核通过",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Unverified users get no watcher at all: the bar is made unfocusable, and a click on it
        // reaches onClick, which shows the toast.
        if (status) {
            mEtSearchBar.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Empty text sends no request and leaves the list as it was; every other
                    // change fires one hint request per keystroke.
                    if (!s.toString().equals("")) {
                        mPlvHintList.setVisibility(View.VISIBLE);
                        getHint(s.toString());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            mEtSearchBar.setOnClickListener(this);
            mEtSearchBar.setFocusable(false);
        }

    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs rather than else-ifs, but the ids differ, so at most one
        // branch runs for a given view.
        if (v.getId() == R.id.rl_chinese_medical_learning_return) {
            finish();
        }
        if (v.getId() == R.id.rl_chinese_medical_learning_search) {
            // The current text is passed on as it is, including an empty string when nothing was
            // typed.
            if (status) {
                if (SELECTION_TYPE == 1) {
                    // 根据症状查药方
                    symptomF.setFragmentAction(mEtSearchBar.getText().toString());
                } else {
                    // 根据药物查药方
                    drugF.setFragmentAction(mEtSearchBar.getText().toString());
                }
                mPlvHintList.setVisibility(View.GONE);
                hintImm();
            } else {
                Toast.makeText(mContext, "您还未通过认证，该功能无法使用，请尽快联系业务员审核通过",
                        Toast.LENGTH_SHORT).show();
            }
        }
        if (v.getId() == R.id.rl_chinese_medical_learning_drug) {
            // The pager index and SELECTION_TYPE are set together, so the next hint request and
            // query both target the drug page.
            mVpMedicalLearn.setCurrentItem(1);
            SELECTION_TYPE = 2;
        }
        if (v.getId() == R.id.rl_chinese_medical_learning_symptom) {
            mVpMedicalLearn.setCurrentItem(0);
            SELECTION_TYPE = 1;
        }
        if (v.getId() == R.id.et_chinese_medical_learning_search) {
            Toast.makeText(mContext, "您还未通过认证，该功能无法使用，请尽快联系业务员审核通过",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void getHint(String s) {
        // Mode 1 asks for symptom hints and mode 2 for drug hints; any other value sends no
        // request.
        if (SELECTION_TYPE == 1) {
            // 根据症状查药方
            mHP.SearchHint(UrlConstants.searchSymptomHint(s));
        } else if (SELECTION_TYPE == 2) {
            // 根据药物查药方
            mHP.SearchHint(UrlConstants.searchDrugs(s));
        }
    }

    private void initView() {
        mHP = new JDTPrescriptionPresenter(this);
        mRlReturn = (RelativeLayout) findViewById(R.id.rl_chinese_medical_learning_return);
        mRlSearch = (RelativeLayout) findViewById(R.id.rl_chinese_medical_learning_search);
        mPlvHintList = (PullToRefreshListView) findViewById(R.id.prlv_chinese_medical_learning_hint);
        mRlByDrug = (RelativeLayout) findViewById(R.id.rl_chinese_medical_learning_drug);
        mRlBySymptom = (RelativeLayout) findViewById(R.id.rl_chinese_medical_learning_symptom);
        mVpMedicalLearn = (ViewPager) findViewById(R.id.vp_chinese_medical_learnings);
        mEtSearchBar = (EditText) findViewById(R.id.et_chinese_medical_learning_search);
        titleIndicator = (MyIndicatorView) findViewById(R.id.miv_indicator);
        // initViewPager needs the pager and indicator found above; hiding the hint list comes last
        // so the screen starts without it.
        initViewPager();
        mPlvHintList.setVisibility(View.GONE);
    }

    private void initViewPager() {
        LearnFragmentList = new ArrayList<BaseFragment>();
        drugF = new LearnPrescriptionByDrugsFragment();
        symptomF = new LearnPrescriptionBySymptom();
        // Insertion order fixes the page indices: symptom at 0 and drug at 1, matching
        // SELECTION_TYPE 1 and 2 and the setCurrentItem calls in onClick.
        LearnFragmentList.add(symptomF);
        LearnFragmentList.add(drugF);
        mTabPagerAgendaAdapter = new FragmentTabPagerAdapter(LearnFragmentList,
                this.getSupportFragmentManager());
        mVpMedicalLearn.setAdapter(mTabPagerAgendaAdapter);

        titleIndicator.setViewPager(mVpMedicalLearn, 0);
        titleIndicator.setOnPageChangeListener(new MyIndicatorView.PageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Swiping updates SELECTION_TYPE and the search bar's hint text together for the
                // two known pages; any other position changes nothing.
                if (position == 0) {
                    SELECTION_TYPE = 1;
                    mEtSearchBar.setHint("输入症状名称查询组方");
                }
                if (position == 1) {
                    SELECTION_TYPE = 2;
                    mEtSearchBar.setHint("输入药名查询组方");
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void getHint(String jsonStr, List<String> jdtList, int num) {
        // A null list keeps the previous adapter and HintList, so taps still index the old hints;
        // a non-null list replaces both with a fresh adapter.
        if (jdtList != null) {
            HintList = jdtList;
            LHAdapter = new LearningHintAdapter(mContext, HintList);
            mPlvHintList.setAdapter(LHAdapter);
        }

    }

    /**
     * Part of the view interface; this screen takes no action on related-item or data results.
     */
    @Override
    public void getRelative(String jsonStr, List<String> jdtList, int num) {

    }

    @Override
    public void getJDTData(String jsonStr, List<JDTDataBean> jdtList) {

    }

    /**
     * Hides the keyboard for the search bar, then empties the bar; it runs after a query or hint
     * has been handed to a fragment.
     */
    public void hintImm() {
        imm.hideSoftInputFromWindow(mEtSearchBar.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mEtSearchBar.setText("");
    }
}
