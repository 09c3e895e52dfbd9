/*
 * Drives an Android screen that searches for a user account or for groups and then sends a friend
 * request or a join-group request. The addFlag intent extra (1 for friends, 2 for groups) picks
 * the title and the search hint. Each request is a UrlRequest placed on the shared RequestQueue,
 * with success and error both routed to one handler named by string, so those strings must match
 * the public handler names. The search handlers store userId, userName, nick and verify in fields
 * that addFriend, joinGroup and the reply handlers read later, so a search must finish before a
 * request is sent. goBack, which the back key also uses, hides the add and group panels to return
 * to the search panel, or finishes the screen when the search panel is already showing.
 */
package com.calderio.tax.info.modules;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calderio.net.UrlRequest;
import com.calderio.net.base.RequestParams;
import com.calderio.net.base.RequestQueue;
import com.calderio.net.base.RetryDispatcher;
import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;
import com.calderio.tax.domian.Classs;
import com.calderio.tax.domian.Friends;
import com.calderio.tax.domian.Groups;
import com.calderio.tax.domian.Users;
import com.calderio.tax.info.R;
import com.calderio.tax.info.views.VRefreshListView;
import com.calderio.tax.info.views.VTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen activity with hand-wired view fields and gesture callbacks that all report the event as
 * unhandled. Panel visibility is the only screen state: searchLayout, friendInfoLayout,
 * groupInfoLayout, addLayout and addGroupLayout are shown and hidden by the handlers below.
 */
public class AddFriendAct extends MBaseModule implements GestureDetector.OnGestureListener {
    LayoutInflater inflater;

    private TextView nextFriendView;
    private TextView addFriendView;
    String pendingKey;
    String remarkText;
    String verifyText;
    String infoText;
    String parentGroupId;
    EditText searchEdit;
    EditText remarkEdit;
    EditText verifyEdit;
    LinearLayout friendInfoLayout;
    LinearLayout addLayout;
    LinearLayout addMsgLayout;
    LinearLayout searchLayout;
    private TextView checkView;
    private TextView nickView;
    private TextView nameView;
    private ImageView headView;
    private TextView sexView;
    private TextView ageView;
    private TextView accountView;
    /**
     * sex, age, verify, userName and nick are filled from the last account search. Each one
     * changes only when its key is in that reply, so a reply missing a key keeps the older value.
     */
    private Integer sex;
    private Integer age;
    /**
     * 1 means the searched account or group needs verification, and only then is addmsg sent.
     * onSearchGroup also writes to it, so it holds whichever search or group was parsed last.
     */
    Integer verify;
    String userName;
    String nick;
    /**
     * Read once in initView. 1 selects friend mode, 2 selects group mode, and any other value
     * (including the default 0) leaves the title and hint empty.
     */
    int addFlag;
    /**
     * Set in initView and shown in nameView by initData, so the hint only shows if initView runs
     * before initData.
     */
    private String hintText = "";

    protected RetryDispatcher netCore = new RetryDispatcher();

    LinearLayout addGroupLayout;
    EditText infoEdit;
    LinearLayout groupInfoLayout;
    /**
     * Icon value taken from the "iconflg" key of the last account search.
     */
    private int iconId = 0;
	private VRefreshListView groupListView;
    private GroupListAdapter listAdapter;

	/**
     * 返回上一步：收起添加/群信息界面，已在搜索界面时退出
     */
    final void goBack() {
        // Does nothing until initView has found these three layouts, so an early back press
        // neither collapses panels nor finishes.
        if (addGroupLayout != null && searchLayout != null && addLayout != null) {
            // The keyboard is hidden before panels change, so it is not left open over the search
            // panel.
            this.hideKeyboard(searchEdit);
            if (addGroupLayout.getVisibility() == View.VISIBLE || addLayout.getVisibility() == View.VISIBLE || groupInfoLayout.getVisibility() == View.VISIBLE) {
                if (addGroupLayout.getVisibility() == View.VISIBLE)
                    addGroupLayout.setVisibility(View.GONE);
                if (addLayout.getVisibility() == View.VISIBLE)
                    addLayout.setVisibility(View.GONE);
                if (groupInfoLayout.getVisibility() == View.VISIBLE)
                    groupInfoLayout.setVisibility(View.GONE);
                if(titleBar!=null)
                titleBar.clearRightButtons();
                searchLayout.setVisibility(View.VISIBLE);
                // Clearing the box also brings the search panel back with no leftover query text.
                searchEdit.setText("");
            } else if (searchLayout.getVisibility() == View.VISIBLE) {
                // If no listed panel is visible, neither branch runs and the back press is
                // ignored.
                this.finish();
            }
        }
    }

    @Override
    public final void onConnectionChanged(boolean avaliable) {
    }

    /**
     * Raw list of Classs objects. onSearchGroup clears it and refills it, and the group list
     * adapter is built on this activity after each refill.
     */
    ArrayList groupList = new ArrayList();

    @Override
    public final void initView() {
        // The layout must be inflated before any findViewById below, or every lookup returns null
        // and the null checks in initData skip all listener setup.
        setContentView(R.layout.addfriend);
        inflater = LayoutInflater.from(this); // 获取对象
        // Example: an extra of 2 gives the title "添加群" and the group-number hint, while a missing
        // extra gives 0, an empty title and an empty hint.
        addFlag = this.getIntent().getIntExtra("addFlag", 0);
        titleBar = (VTitleBar) this.findViewById(R.id.tax_info_titlebar);
        if (titleBar != null) {
            String titleText = "";
            if (addFlag == 1) {
                titleText = "添加好友";
                hintText = "请输入要添加的账号";
            }
            if (addFlag == 2) {
                titleText = "添加群";
                hintText = "请输入要添加的群号";
            }

            titleBar.setTitleText(titleText);
            // Left title button with empty text, which receives this activity through its click
            // listener.
            titleBar.addLeftButton("", new AddFriendClickListener(this));
        }
        checkView = (TextView) findViewById(R.id.tv_check);
        searchEdit = (EditText) findViewById(R.id.tax_info_search_edt);
        remarkEdit = (EditText) findViewById(R.id.edtremark);
        verifyEdit = (EditText) findViewById(R.id.edtverification);

        friendInfoLayout = (LinearLayout) this.findViewById(R.id.llfriendinfo);
        groupInfoLayout = (LinearLayout) this.findViewById(R.id.llgroupinfo);
        addLayout = (LinearLayout) this.findViewById(R.id.lladd);
        addMsgLayout = (LinearLayout) this.findViewById(R.id.lladdmsg);
        searchLayout = (LinearLayout) this.findViewById(R.id.up_search);

        nickView = (TextView) findViewById(R.id.tv_nick);
        sexView = (TextView) findViewById(R.id.tv_sex);
        ageView = (TextView) findViewById(R.id.tv_age);
        accountView = (TextView) findViewById(R.id.tv_aount);
        nextFriendView = (TextView) findViewById(R.id.tv_nextfriend);
        addFriendView = (TextView) findViewById(R.id.tv_addfriend);
        nameView = (TextView) findViewById(R.id.tv_name);

        spinner = (Spinner) findViewById(R.id.info_group_sp);
        addGroupLayout = (LinearLayout) this.findViewById(R.id.lladdgroup);
        infoEdit = (EditText) findViewById(R.id.edt_info);
        headView = (ImageView) findViewById(R.id.imghead);
		// Pull-to-refresh list that onSearchGroup fills with group results.
		groupListView = (VRefreshListView) this.findViewById(R.id.msglistview);
    }

    @Override
    public final void initData() {

        // Every listener below is attached only if its view was found, so a layout missing one of
        // these ids turns that feature off instead of crashing.
        if (nameView != null)
            nameView.setText(hintText);

        if (searchEdit != null)
            searchEdit.addTextChangedListener(new AddFriendTextWatcher(this));

        if (infoEdit != null)
            infoEdit.addTextChangedListener(new JoinMessageWatcher(this));

        if (remarkEdit != null)
            remarkEdit.addTextChangedListener(new RemarkTextWatcher(this));

        if (verifyEdit != null)
            verifyEdit.addTextChangedListener(new ReasonTextWatcher(this));

        if (checkView != null)
            checkView.setOnClickListener(new SearchClickListener(this));

        if (nextFriendView != null)
            nextFriendView.setOnClickListener(new ShowAddFormListener(this));

        if (addFriendView != null)
            addFriendView.setOnClickListener(new SubmitRequestListener(this));
        if (spinner != null)
            spinner.setOnItemSelectedListener(new GroupSpinnerListener(this));
    }

    /**
     * Left empty, as are refreshData, onUserChanged, onExit and onConnectionChanged, so user,
     * network and exit events do not change this screen.
     */
    @Override
    public final void bindEvents() {
    }

    @Override
    public final void refreshData() {
    }

    @Override
    public final void onUserChanged() {
    }

    @Override
    public final void onExit() {
    }

    /**
     * 申请加入群，需要验证时附带验证信息
     */
    void joinGroup(long memberId, long groupId, String addMsg) {
        // Stored before the request so onGroupResponse can match this id against the user's cached
        // chat groups once the reply comes back.
        classId = groupId;
        UrlRequest request = new UrlRequest();
        request.usePost(AppConfig.addClassMemberUrl);

        RequestParams params = new RequestParams();
        params.put("userid", memberId);
        params.put("classid", groupId);
        params.put("parentgroupid", "2G");
        // verify is compared as an Integer, so null (no "verify" key seen yet) leaves addmsg out,
        // the same as 0.
        if (verify != null && verify.equals(1)) {
            params.put("addmsg", addMsg);
        }
        request.setParams(params);
        // Both outcomes reach onGroupResponse, which tells them apart by isFailed.
        request.setOnSuccess(this, "onGroupResponse");
        request.setOnError(this, "onGroupResponse");
        RequestQueue.getInstance().enqueue(request);
    }

    /**
     * 让群验证信息输入框获得焦点并弹出软键盘
     */
    void showInfoKeyboard() {
        if (infoEdit != null) {
            infoEdit.requestFocus();
            ((InputMethodManager) infoEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(infoEdit, 0);
        }
    }

    /**
     * Sends a friend request for friendId with a display name, an alias and a target friend group.
     * addmsg is added only when the last search reported verify 1, and the reply goes to
     * onAddFriendResponse.
     */
    public final void addFriend(long userId, long friendId,String name, String nickName,String parentId, String addMsg) {

        UrlRequest request = new UrlRequest();
        request.usePost(AppConfig.newFriendUrl);

        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("friendid", friendId);
        params.put("name", name);
        params.put("aliasnick", nickName);
        params.put("parentgroupid", parentId);
        if (verify != null && verify.equals(1)) {
            params.put("addmsg", addMsg);
        }
        request.setParams(params);
        request.setOnSuccess(this, "onAddFriendResponse");
        request.setOnError(this, "onAddFriendResponse");
        RequestQueue.getInstance().enqueue(request);
    }

    /**
     * Id of the last account found by searchInfo, or null if no search has returned an "id".
     */
    Long userId;

    /**
     * Failure only shows a toast, and an empty body does nothing at all. For a verified account,
     * the friend id is checked against the app's cached friend list after the server replies: a
     * match shows the duplicate toast and returns with the panels unchanged. Otherwise the
     * server's "msg" is shown, or the sent notice for verified accounts, and the screen resets to
     * the search panel.
     */
    public void onAddFriendResponse(UrlRequest request) {
        if (request.isFailed()) {
            showToast("添加好友失败！");
        } else {

            String body = (String) request.getResult();
            if (body != null && !body.equals("")) {
                try {
                    JSONObject obj = new JSONObject(body);
                    if (verify != null && verify.equals(1)) {

                        // Friend list held by the ImApp application object. It is read here, not
                        // changed.
                        List<Friends> array = ((ImApp) (AddFriendAct.this.getApplication())).getFriends();
                        for (Friends friend : array) {
                            if (friend.getFriendid().equals(userId)) {
                                showToast("好友已经在您好友列表中，不能重复添加");
                                verifyEdit.setText("");
                                return;
                            }
                        }
                        showToast("好友请求已发送，请等待好友验证");
                        verifyEdit.setText("");
                    } else {
                        if (obj.has("msg"))
                            showToast(obj.getString("msg"));
                    }
                    // Reached only if the JSON parsed. A parse error skips this reset, and the
                    // panels stay where they were.
                    addLayout.setVisibility(View.GONE);
                    friendInfoLayout.setVisibility(View.GONE);
                    addGroupLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    searchEdit.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * queryKey is appended to searchUserUrl as is and sent as a GET, so any escaping the query
     * needs must happen before this call.
     */
    public final void searchInfo(String queryKey) {
        UrlRequest request = new UrlRequest();
        request.useGet(AppConfig.searchUserUrl + queryKey);

        request.setOnSuccess(this, "onSearchInfoResponse");
        request.setOnError(this, "onSearchInfoResponse");
        RequestQueue.getInstance().enqueue(request);
    }

    public void onSearchInfoResponse(UrlRequest request) {
        // Dismissed first so the progress dialog closes on every outcome, including a null
        // request.
        dismissProgress();
        // A null request only shows the toast, while a failed one also hides the account panel.
        if (request == null) {
            showToast("查询失败！");
        } else if (request.isFailed()) {
            showToast("查询失败！");
            friendInfoLayout.setVisibility(View.GONE);
        } else {
            String body = (String) request.getResult();
            if (body != null && !body.equals("")) {

                try {
                    JSONObject obj = new JSONObject(body);
                    Users user = new Users();

                    // Every key is optional. The Users object gets only the keys that are present,
                    // while the screen fields keep older values for missing keys.
                    if (obj.has("id")) {
                        userId = obj.getLong("id");
                        user.setId(userId);
                    }
                    if (obj.has("name")) {
                        userName = obj.getString("name");
                        user.setName(userName);
                    }
                    if (obj.has("age")) {
                        age = obj.getInt("age");
                        user.setAge(age);
                    }
                    if (obj.has("selfnick")) {
                        nick = obj.getString("selfnick");
                        user.setSelfnick(nick);
                    }
                    if (obj.has("sex")) {
                        sex = obj.getInt("sex");
                        user.setSex(sex);
                    }
                    if (obj.has("verify")) {
                        verify = obj.getInt("verify");
                        user.setVerify(verify);
                    }
                    if (obj.has("companyid")) {
                        user.setCompanyid(obj.getLong("companyid"));
                    }
                    if (obj.has("lastActionTime")) {
                        user.setLastActionTime(obj.getLong("lastActionTime"));
                    }
                    if (obj.has("flag")) {
                        user.setFlag(obj.getInt("flag"));
                    }

                    if (obj.has("iconflg")) {
                        iconId = obj.getInt("iconflg");
                        user.setIconid(iconId);
                    }
                    if (obj.has("address")) {
                        user.setAddress(obj.getString("address"));
                    }
                    if (obj.has("passwd")) {
                        user.setPasswd(obj.getString("passwd"));
                    }
                    if (obj.has("mail")) {
                        user.setMail(obj.getString("mail"));
                    }
                    if (obj.has("regDate")) {
                        user.setRegDate(obj.getString("regDate"));
                    }
                    if (obj.has("regTime")) {
                        user.setRegTime(obj.getString("regTime"));
                    }
                    if (obj.has("sign")) {
                        user.setSign(obj.getString("sign"));
                    }
                    // Any "resstatus" key sets status 1, whatever its value.
                    if (obj.has("resstatus")) {
                        user.setStatus(1);
                    }
                    if (obj.has("updatetimestamp")) {
                        user.setUpdatetimestamp(obj.getLong("updatetimestamp"));
                    }

                    // Finding your own account name opens MmyInfo with the parsed Users as an
                    // extra instead of the friend panel. CLEAR_TOP removes activities above an
                    // existing MmyInfo in the task.
                    if (AppConfig.currentUserAccount != null && AppConfig.currentUserAccount.equals(user.getName())) {
                        Intent intent = new Intent(this, MmyInfo.class);
                        intent.putExtra("users", user);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        searchEdit.setText("");
                    } else if (userName == null || nick == null) {
                        friendInfoLayout.setVisibility(View.GONE);
                    } else {
                        if (friendInfoLayout != null && groupInfoLayout != null) {
                            friendInfoLayout.setVisibility(View.VISIBLE);
                            groupInfoLayout.setVisibility(View.GONE);
                        }
                        if (headView != null)
                            this.loadImage(headView, "F" + userId + "&updatetimestamp=" + user.getUpdatetimestamp());
                        if (nickView != null)
                            nickView.setText(nick);
                        // Only 1 and 0 are mapped. Any other value leaves sexView with whatever
                        // text it had before.
                        if (sexView != null && sex != null) {
                            if (sex.equals(1))
                                sexView.setText("男");
                            if (sex.equals(0))
                                sexView.setText("女");
                        }
                        if (ageView != null && age != null) {
                            // Concatenating with an empty string turns the Integer into its
                            // decimal text.
                            ageView.setText(age + "");
                        }
                        if (accountView != null)
                            accountView.setText(userName);
                        searchEdit.setText("");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // An empty body is treated as no such account, unlike a malformed body, which is
                // only logged.
                showToast("没有该账户信息！");
                friendInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Group search by name that asks for page 1 with a page size of 100. Nothing here asks for
     * later pages, and the reply goes to onSearchGroup.
     */
    public final void searchGroup(String searchText) {
        UrlRequest request = new UrlRequest();
        request.usePost(AppConfig.searchClassUrl);

        RequestParams params = new RequestParams();
        params.put("name", searchText);
        params.put("pageSize", 100);
        params.put("page", 1);
        request.setParams(params);
        request.setOnSuccess(this, "onSearchGroup");
        request.setOnError(this, "onSearchGroup");
        RequestQueue.getInstance().enqueue(request);
    }

    /**
     * Scratch values overwritten by each group during parsing, so after a search they hold the
     * last group's data.
     */
    private String regTime;
    private String regDate;
    private int level;
    private String className;
    private String sign;
    /**
     * Id of the group in the latest join request, set by joinGroup.
     */
    Long classId;
    /**
     * Success and error both land here. groupList is cleared before parsing, so a failed parse or
     * a missing "list" key leaves it empty. The shared verify field is overwritten by every group
     * in turn, so after the loop it holds the last group's value until a group's join button sets
     * it to that group's own value, which joinGroup and onGroupResponse then read.
     */
    public void onSearchGroup(UrlRequest request) {
        dismissProgress();
        if (request == null) {
            showToast("查询失败！");
        } else if (request.isFailed()) {
            showToast("查询失败！");
            groupInfoLayout.setVisibility(View.GONE);
        } else {

            String body = (String) request.getResult();
            if (body != null && !body.equals("")) {
                try {
                    // Cleared before the JSON is parsed, so results from an older search never mix
                    // with the new one.
                    if (groupList != null)
                        groupList.clear();
                    JSONObject obj = new JSONObject(body);
                    JSONArray array = obj.getJSONArray("list");
                    if (array != null) {
                        int mLength = array.length();
                        if (mLength > 0) {
                            for (int i = 0; i < mLength; i++) {
                                JSONObject groupobj = array.getJSONObject(i);

                                Classs classs = new Classs();
                                if (groupobj.has("id")) {
                                    classs.setId(groupobj.getLong("id"));
                                }
                                if (groupobj.has("regtime")) {
                                    regTime = groupobj.getString("regtime");
                                    classs.setRegTime(regTime);
                                }
                                if (groupobj.has("regdate")) {
                                    regDate = groupobj.getString("regdate");
                                    classs.setRegDate(regDate);
                                }
                                if (groupobj.has("level")) {
                                    level = groupobj.getInt("level");
                                    classs.setLevel(level);
                                }
                                if (groupobj.has("name")) {
                                    className = groupobj.getString("name");
                                    classs.setName(className);
                                }
                                if (groupobj.has("largeclass")) {
                                    // A JSON null comes back from getString as the text "null", so
                                    // it is stored as an empty string. userid and updatetimestamp
                                    // below map the same text to 0L.
                                    classs.setLargeclass(groupobj.getString("largeclass").equals("null")?"":groupobj.getString("largeclass"));
                                }
                                if (groupobj.has("smallclass")) {
                                    classs.setSmallclass(groupobj.getString("smallclass").equals("null")?"":groupobj.getString("smallclass"));
                                }
                                if (groupobj.has("sign")) {
                                    sign = groupobj.getString("sign");
                                    classs.setSign(sign);
                                }
                                if (groupobj.has("verify")) {
                                    verify = groupobj.getInt("verify");
                                    classs.setVerify(verify);
                                }
                                if (groupobj.has("userid")) {
                                    classs.setUserid(groupobj.getString("userid").equals("null") ? 0L : groupobj.getLong("userid"));
                                }
                                if (groupobj.has("membership")) {
                                    classs.setMembership(groupobj.getInt("membership"));
                                }
                                if (groupobj.has("updatetimestamp")) {
                                    classs.setUpdatetimestamp(groupobj.getString("updatetimestamp").equals("null") ? 0L : groupobj.getLong("updatetimestamp"));
                                }
                                groupList.add(classs);
                            }
                            // With no groups in the reply, nothing on screen changes and no toast
                            // is shown.
                            if (groupList.size() > 0) {

                                if (friendInfoLayout != null && groupInfoLayout != null) {
                                    friendInfoLayout.setVisibility(View.GONE);
                                    // The search panel is hidden here, and goBack brings it back
                                    // when groupInfoLayout is visible.
                                    searchLayout.setVisibility(View.GONE);
                                    groupInfoLayout.setVisibility(View.VISIBLE);
                                    groupListView.setOnRefreshListener(new AddFriendRefreshListener(this));
                                    // A new adapter is made for each non-empty search, which
                                    // replaces the old one on the list.
                                    this.listAdapter = new GroupListAdapter(this);
                                    groupListView.setRefreshAdapter(listAdapter);
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                showToast("没有该群信息！");
                groupInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pushes groupList changes to the adapter and ends the pull-refresh animation. listAdapter is
     * only set by a non-empty group search, so this is meant to be called after one.
     */
    public final void refreshListView() {
		if (groupListView != null) {
            this.listAdapter.notifyDataSetChanged();
			groupListView.onRefreshComplete();
        }
	}

    /**
     * Handles the join-group reply. A failure or an empty body shows the failure toast, while a
     * malformed body is only logged. For groups that need verification, classId is checked against
     * the cached chat groups first: a match shows "already joined", collapses the forms back to
     * the group list and returns without clearing the search text. Otherwise it shows the pending
     * or server message, then collapses to the group list and clears the search box.
     */
    public void onGroupResponse(UrlRequest request) {
        if (request == null) {
            showToast("加入群失败！");
        } else if (request.isFailed()) {
            showToast("加入群失败！");
        } else {

            String body = (String) request.getResult();
            if (body != null && !body.equals("")) {
                try {
                    JSONObject obj = new JSONObject(body);

                    // Reads verify as last set by the group search parse or by a group's join
                    // button, and expects it to be set by then.
                    if (verify.equals(1)) {
                        List<Groups> array = ((ImApp) (this.getApplication())).getChatGroups();
                        for (Groups group : array) {
                            if (group.getClassid().equals(classId)) {
                                showToast("已加入该群");
                                verifyEdit.setText("");
                                addLayout.setVisibility(View.GONE);
                                friendInfoLayout.setVisibility(View.GONE);
                                addGroupLayout.setVisibility(View.GONE);
                                groupInfoLayout.setVisibility(View.VISIBLE);
                                titleBar.clearRightButtons();
                                return;
                            }
                        }
                        showToast("请求已发送，请等待验证");
                        verifyEdit.setText("");
                    } else {
                        if (obj.has("msg"))
                            showToast(obj.getString("msg"));
                    }
                    addLayout.setVisibility(View.GONE);
                    friendInfoLayout.setVisibility(View.GONE);
                    addGroupLayout.setVisibility(View.GONE);
                    // Unlike a friend request, the screen returns to the group list, not the
                    // search panel, so further groups can be joined from the same results.
                    groupInfoLayout.setVisibility(View.VISIBLE);
                    titleBar.clearRightButtons();
                    searchEdit.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                showToast("加入群失败！");
            }
        }
    }
    /**
     * Each gesture callback here returns false or does nothing, so no gesture is consumed by this
     * screen.
     */
    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    /**
     * Every key is handled here without calling super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            // Back is routed to goBack instead of super.onKeyDown, so leaving the
            // screen depends on its finish() call.
            case KeyEvent.KEYCODE_BACK:
                //返回主界面
              goBack();
                break;
            default:
                // Other keys are ignored here and are not passed on to the default activity
                // handling.
                break;
        }
        // False is returned even after goBack has handled the back key.
        return false;
    }


    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                           float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {

    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

}
