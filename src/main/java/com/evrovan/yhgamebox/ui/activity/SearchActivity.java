/*
 * Hosts a search bar above a content frame that swaps between three fragments: the input page with
 * keyword history, the result page and the no-result page. currentFragmentTag records which one is
 * showing and decides whether a new search replaces the frame or reruns the search in the existing
 * result fragment. Submitting checks connectivity, reports the keyword, saves it to history on an
 * io thread, shows results and hides the keyboard. Touching the input while another page is
 * showing returns to the input page.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.db.DbManager;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.stat.PingBackReporter;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.fragment.SearchInputFragment;
import com.evrovan.yhgamebox.ui.fragment.SearchNoResultFragment;
import com.evrovan.yhgamebox.ui.fragment.SearchResultFragment;
import com.evrovan.yhgamebox.utils.DateUtils;
import com.evrovan.yhgamebox.utils.ToastUtils;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener{
    private static final String TAG = "SearchActivity";
    private LinearLayout searchBar;
    private ImageView backButton;
    public EditText keywordInput;
    private ImageView clearButton;
    private FrameLayout contentFrame;
    private ImageView searchButton;

    /**
     * Created once in onCreate and reused on every swap, so the result fragment keeps its keyword
     * between searches.
     */
    SearchInputFragment homeFragment;
    SearchResultFragment resultFragment;
    SearchNoResultFragment suggestFragment;

    // 用来加载各页面
    FragmentManager fragmentManager;
    // 内容区当前显示的 Fragment
    private String currentFragmentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        bindViews();

        keywordInput.addTextChangedListener(this);

        keywordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP){
                    // Never null here, because showHome sets it in onCreate before any touch can
                    // arrive.
                    if (!currentFragmentTag.equals(SearchInputFragment.TAG)){
                        showHome();
                    }
                }
                // Returning false lets the EditText still handle the touch, so cursor placement
                // and the keyboard work as usual.
                return false;
            }
        });

        keywordInput.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Both the keyboard's send action and an Enter key submit; a fast repeat is
                // dropped by DateUtils.isFastClick but the event is still consumed.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event!= null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                    if(!DateUtils.isFastClick()){
                        submitSearch();
                    }
                    return true;
                }
                return false;
            }
        });

        // The fragments must exist before showHome, which places homeFragment.
        fragmentManager = getSupportFragmentManager();
        homeFragment= new SearchInputFragment();
        resultFragment = new SearchResultFragment();
        suggestFragment = new SearchNoResultFragment();
        showHome();
    }

    // 绑定控件
    private void bindViews() {
        searchBar = (LinearLayout) findViewById(R.id.ll_search);
        backButton = (ImageView)findViewById(R.id.iv_back);
        keywordInput = (EditText) findViewById(R.id.et_keyword);
        clearButton = (ImageView)findViewById(R.id.iv_clear);
        contentFrame = (FrameLayout)findViewById(R.id.fl_content);
        searchButton = (ImageView )findViewById(R.id.iv_search);

        // Hidden at start because the field is empty; onTextChanged shows it once text appears.
        clearButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }


    // 搜索
    private void submitSearch() {

        // Offline the method returns at once, so the keyboard stays open.
        if (!NetStatusReceiver.isConnected()) {
            ToastUtils.makeToast(this, getResources().getString(R.string.string_http_data_busy), Toast.LENGTH_SHORT).show();
            return;
        }

        // Trimmed, so input of only spaces counts as empty and shows the empty-input toast.
        final String keyword = keywordInput.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            // 记录指标
            PingBackReporter.getInstance().reportSearch("userenterkeysearch", keyword);
            StatTracker.getInstance().trackUserEnterKeySearch(keyword);
            // 将输入的关键字存入数据库记录
            Observable.create(
                    new Action1() {
                        @Override
                        public void call(Object s) {
                            saveKeyword((Emitter)s);
                        }

                        void saveKeyword(Emitter<Object> characterEmitter) {
                            DbManager.getInstance().saveHisKeyWord(keyword);
                        }
                    }, Emitter.BackpressureMode.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Action1<Object>() {
                                @Override
                                public void call(Object charSequence) {
                                }
                            });

            // Results are shown right away without waiting for the save.
            showResult(keyword);

        } else {
            ToastUtils.makeToastFromResId(this,R.string.search_input_empty, Toast.LENGTH_SHORT).show();
        }
        // Reached for empty and non-empty input alike.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
    }

    // 显示查询结果
    public void showResult(String keyword) {
        // The keyword is set first so the fragment has it whether it is newly placed or searched
        // again.
        resultFragment.setKeyword(keyword);
        keywordInput.setSelection(keyword.length());
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 当前是结果页则刷新结果
        if (SearchResultFragment.TAG.equals(currentFragmentTag)){
            // 如果 resultFragment 还未创建显示视图，则进行初始化显示
            if (resultFragment.rootView == null){
                transaction.replace(R.id.fl_content, resultFragment, SearchResultFragment.TAG);
                // Plain commit, unlike showHome and showSuggest, throws IllegalStateException if
                // it runs after the activity has saved its state.
                transaction.commit();
                currentFragmentTag = SearchResultFragment.TAG;
            }else {
                resultFragment.search();
            }
        }else {
            transaction.replace(R.id.fl_content, resultFragment, SearchResultFragment.TAG);
            transaction.commit();
            currentFragmentTag = SearchResultFragment.TAG;
        }
    }

    // 显示搜索首页
    public void showHome() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 展示搜索历史首页
        transaction.replace(R.id.fl_content, homeFragment, SearchInputFragment.TAG);
        // commitAllowingStateLoss does not throw after state is saved, though the swap may then be
        // lost when the activity is restored.
        transaction.commitAllowingStateLoss();
        currentFragmentTag = SearchInputFragment.TAG;

    }

    // 显示搜索建议
    public void showSuggest() {
        // Records its own tag so a later touch on the input returns to the input page.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_content, suggestFragment, SearchNoResultFragment.TAG);
        transaction.commitAllowingStateLoss();
        currentFragmentTag = SearchNoResultFragment.TAG;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    // 文本变化时，有内容则显示清除按钮，否则隐藏
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text hides the button with GONE, while bindViews starts it as INVISIBLE.
        if (s.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_clear:
                // Clearing fires onTextChanged, which hides this button; then the input page is
                // shown and told to reload its history.
                keywordInput.setText("");
                showHome();
                homeFragment.loadHistory();
                break;
            case R.id.iv_search:
                submitSearch();
                break;
        }
    }
}
