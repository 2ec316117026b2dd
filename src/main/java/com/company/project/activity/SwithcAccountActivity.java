/*
 * Lists the accounts below the current user as one expandable tree and lets the user pick one to
 * act as. onCreate first requests the parent user (code 54). Its success callback then requests
 * the children (code 6), whose flat list is turned into a tree by buildByRecursive and
 * findChildren and shown fully expanded. Editing the search text and pull-to-refresh both repeat
 * request 6 with the typed keyword. Tapping an item child stores that account's id and name in
 * JiMiUserManager, returns result code 2 and closes.
 */
package com.company.project.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.company.project.R;
import com.company.project.adapter.AccountLevelAdapter;
import com.company.project.base.BaseActivity;
import com.company.project.global.JiMiUserManager;
import com.company.project.global.ResultListJson;
import com.company.project.model.AccountLevel;
import com.company.project.model.jimimodel.JiMiUser;
import com.company.project.view.NToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 账户切换
 */
public class SwithcAccountActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private EditText editSearch;
    private RecyclerView recyclerView;
    private AccountLevelAdapter accountLevelAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<AccountLevel> accountTreeLevels;
    private List<AccountLevel> accountLevels;
    private static String TAG = SwithcAccountActivity.class.getName();
    /**
     * Filled from the first user returned by request 54. It is used only to name the tree root
     * when the current user is a client.
     */
    private JiMiUser parentInfo = null;//我上级信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swithc_account);
        setTitle("账户切换");
        initView();
        accountLevelAdapter = new AccountLevelAdapter(new ArrayList<>());
        recyclerView.setAdapter(accountLevelAdapter);
        //空布局
        accountLevelAdapter.setEmptyView(R.layout.view_empty, recyclerView);
        accountLevelAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's current data, which after expandAll holds the
                // root and all descendants in display order.
                AccountLevel accountLevel = (AccountLevel) adapter.getData().get(position);
                JiMiUserManager.getInstance().setCurrentUseUserId(accountLevel.getUserId());
                JiMiUserManager.getInstance().setCurrentUseUserName(accountLevel.getUserName());
                // Result code 2 lets the caller know that a different account was selected.
                setResult(2);
                finish();
            }
        });

        // The parent lookup goes first, so the root name is known before request 6 builds the
        // tree.
        request(54);
    }

    private void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        editSearch = findViewById(R.id.edit_warn_search);
        setListener(editSearch);
    }

    /**
     * @param refresh 是否刷新
     */
    private void loadData(boolean refresh) {
        // With false nothing is loaded.
        if (refresh) {
            //加载服务器数据
            request(6);
        }
    }

    private void setListener(EditText editSearch) {
        try {
            editSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    //根据关键字查询
                    loadData(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成树
     */
    public AccountLevel buildByRecursive(List<AccountLevel> data) {
        JiMiUser jiMiUser = JiMiUserManager.getInstance().getCurrentUser();
        //定义根节点和用于储存子节点的集合
        AccountLevel treeRoot = new AccountLevel();
        List<AccountLevel> subData = new ArrayList<>();
        //判断当前用户是否为客户，为客户时，使用父类ID进行树形处理
        if (TextUtils.equals(jiMiUser.getClientFlag(), "1")) {
            treeRoot.setExpanded(false);
            treeRoot.setItemLevel(0);
            treeRoot.setUserId(jiMiUser.getParentId());
            if (parentInfo != null) {
                treeRoot.setUserName(parentInfo.getUserName());
            } else {
                treeRoot.setUserName(jiMiUser.getUserName());
            }
        } else {
            //使用用户ID进行数据处理
            treeRoot.setExpanded(false);
            treeRoot.setItemLevel(0);
            treeRoot.setUserId(jiMiUser.getUserId());
            treeRoot.setUserName(jiMiUser.getUserName());
        }

        //遍历全部数据
        for (AccountLevel item : data) {
            if (treeRoot.getUserId().equals(item.getParentId())) {//判断数据是否属于当前子级节点
                item.setItemLevel(treeRoot.getItemLevel() + 1);
                String name = item.getUserName();
                name = "  " + name;
                item.setUserName(name);
                subData.add(findChildren(item, data));  //查找其子节点
            }
        }
        for (int i = 0; i < subData.size(); i++) {//找到root后，将其子节点加入其中
            treeRoot.addSubItem(subData.get(i));
        }
        return treeRoot;
    }

    /**
     * 递归找出每项的子节点
     */
    public AccountLevel findChildren(AccountLevel item, List<AccountLevel> data) {
        for (AccountLevel child : data) {
            if (item.getUserId().equals(child.getParentId())) {//找到子项
                child.setItemLevel(item.getItemLevel() + 1);
                String name = child.getUserName();
                for (int i = 0; i < child.getItemLevel(); i++) {
                    name = "  " + name;
                }
                child.setUserName(name);
                item.addSubItem(findChildren(child, data));

            }
        }
        return item;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        if (requestCode == 6) {
            // The refresh spinner stops however the response code turns out.
            swipeRefreshLayout.setRefreshing(false);
            ResultListJson resultListJson = (ResultListJson) result;
            if (resultListJson.getCode() == 0) {
                accountLevels = (List<AccountLevel>) resultListJson.getData();
                //构建树形结构,并将当前用户，设置为树形节点内容
                List<MultiItemEntity> accountLevelList = new ArrayList<>();
                // The whole result hangs under one synthetic root, so the list always starts with
                // a single top row.
                accountLevelList.add(buildByRecursive(accountLevels));
                //添加到数表格里面
                accountLevelAdapter.setNewData(accountLevelList);
                // Expanding everything flattens the full tree into the list, which is what the
                // item click's position refers to.
                accountLevelAdapter.expandAll();
            } else {
                NToast.longToast(this, resultListJson.getMessage());
            }
        } else if (requestCode == 54) {
            ResultListJson resultJson = (ResultListJson) result;
            if (resultJson.getCode() == 0) {
                if (resultJson.getData() != null && resultJson.getData().size() > 0) {
                    List<JiMiUser> jiMiUsers = (List<JiMiUser>) resultJson.getData();
                    parentInfo = jiMiUsers.get(0);
                }
            }
            // Children are requested whether or not the parent lookup returned a user.
            request(6);
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws Exception {
        if (requestCode == 6) {
            //获取全部子节点
            String name = editSearch.getText() == null ? "" : editSearch.getText().toString();
            // Runs synchronously on the background path. The query carries the current user's id,
            // the keyword, the register flag and the characters value, and parses the rows as
            // AccountLevel.
            return mRequestManager.getResultListSync("/LocationService/api.Servlet" +
                    "?method=GetChildren&userId=" + JiMiUserManager.getInstance().getCurrentUser().getUserId() +
                    "&keyword=" + URLEncoder.encode(name, "UTF-8") + "&logUserReg=" +
                    JiMiUserManager.getInstance().getCurrentUser().getRegisterFlag() + "&logUserChr=" +
                    JiMiUserManager.getInstance().getCurrentUser().getCharacters(), AccountLevel.class);
        } else if (requestCode == 54) {
            //上级信息请求
            return mRequestManager.getResultListSync("/LocationService/api.Servlet?method=GetUser&userId=" +
                            JiMiUserManager.getInstance().getCurrentUser().getParentId(),
                    JiMiUser.class);
        }
        // Any other request code yields no result.
        return null;
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        // Stops the spinner after any failed request, including the parent lookup.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onClick(View v) {
    }

}
