package com.company.project.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.company.project.R;
import com.company.project.model.AccountLevel;

import java.util.List;

/**
 * 账户树: one row per account, its name already indented by level. A tap on the row reaches the
 * OnItemChildClickListener.
 */
public class AccountLevelAdapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public AccountLevelAdapter(List<MultiItemEntity> data) {
        super(R.layout.item_account_level, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        helper.setText(R.id.text_account_name, ((AccountLevel) item).getUserName())
                .addOnClickListener(R.id.text_account_name);
    }
}
