/*
 * Supplies the AbsTabFragment base with two page fragments, tenant details first and rental
 * details second, kept in that list order.
 */
package com.welbedor.carspaces.ui.fragment.tabfragment;

import com.welbedor.carspaces.ui.fragment.AbsTabFragment;
import com.welbedor.carspaces.ui.fragment.AbsTitleFragment;
import com.welbedor.carspaces.ui.fragment.RentalDetailsFragment;
import com.welbedor.carspaces.ui.fragment.TenantDetailsFragment;

import java.util.ArrayList;
import java.util.List;

public class BillsTabFragment extends AbsTabFragment {

	@Override
	protected List<AbsTitleFragment> buildFragments() {
		// A new list and new fragment instances are created on every call; no instance is cached
		// or reused.
		List<AbsTitleFragment> listFragment = new ArrayList<AbsTitleFragment>();
		listFragment.add(new TenantDetailsFragment());
		listFragment.add(new RentalDetailsFragment());
		return listFragment;
	}

}
