/*
 * Shows a titled screen whose body is a BillsTabFragment placed into the usr_bil_content
 * container; all tab behaviour lives in that fragment.
 */
package com.welbedor.carspaces.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.fragment.tabfragment.BillsTabFragment;

public class UserBillsActivity extends AbsBaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_user_bills, "我的订单");
        initViews();
    }

    private void initViews() {
        /**
         * 添加账单tab
         */
        BillsTabFragment tabfrg = new BillsTabFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container before adding the new one.
        transaction.replace(R.id.usr_bil_content, tabfrg);
        /**
         * 应该提交   否则界面不会显示
         */
        transaction.commit();
    }

}
