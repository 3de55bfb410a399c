/*
 * Supplies the AbsTabFragment base with its page fragments: a transaction details page followed by
 * a withdrawals details page, in that list order.
 */
package com.welbedor.carspaces.ui.fragment.tabfragment;

import com.welbedor.carspaces.ui.fragment.AbsTabFragment;
import com.welbedor.carspaces.ui.fragment.AbsTitleFragment;
import com.welbedor.carspaces.ui.fragment.TransactionDetailsFragment;
import com.welbedor.carspaces.ui.fragment.WithdrawalsDetailsFragment;

import java.util.ArrayList;
import java.util.List;

public class BalanceTabFragment extends AbsTabFragment {

	@Override
	protected List<AbsTitleFragment> buildFragments() {
		// Each call builds a new list holding fresh fragment instances, so nothing is shared
		// between calls.
		List<AbsTitleFragment> listFragment = new ArrayList<AbsTitleFragment>();
		listFragment.add(new TransactionDetailsFragment());
		listFragment.add(new WithdrawalsDetailsFragment());
		return listFragment;
	}

}
