/*
 * Drives the space-finding screens end to end under Robolectric: the map's building markers, place
 * search with paging and history, the building list's area, ring and order filters, the marker
 * chooser for overlapping buildings, a building's space list with sorting, filtering and paging,
 * and a space's details. Tests that need extra data sign up as an owner, create spaces with
 * addPublishedSpace or the API calls directly, then log out before opening the map, so later
 * screens see the data as other users do. Because Robolectric does not route activity results, the
 * search test captures the started intent and passes the result back itself. The static helpers at
 * the end read rows, texts and views from the trees that the tests inspect.
 */
package com.welbedor.carspaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.lansanix.bean.CarSpace;
import com.lansanix.bean.Property;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.AddSpaceTask;
import com.lansanix.core.task.OrderPaySuccessInfoTask;
import com.lansanix.core.task.OrderSaveTask;
import com.lansanix.core.task.ReportCarSpaceTask;
import com.lansanix.core.task.ReviewTask;
import com.lansanix.domain.Place;
import com.lansanix.logic.GlobalLogic;
import com.welbedor.carspaces.ui.CarSpaceInfoActivity;
import com.welbedor.carspaces.ui.CopyOfCarSpaceListActivity;
import com.welbedor.carspaces.ui.CustomBaiduMapActivity;
import com.welbedor.carspaces.ui.CustomPOIActivity;
import com.welbedor.carspaces.ui.MainMapControllActivity;
import com.welbedor.carspaces.ui.PropertyInfoActivity;
import com.welbedor.carspaces.ui.PropertyListActivity;
import com.welbedor.carspaces.ui.ReviewListActivity;
import com.welbedor.carspaces.ui.UserCarSpaceInfoActivity;
import com.welbedor.carspaces.ui.dialog.SelectPropertyListDialog;
import com.welbedor.carspaces.ui.fragment.WebFragment;
import com.welbedor.carspaces.ui.view.listview.zrc.ZrcListView;
import com.welbedor.carspaces.ui.widget.PropertyItemView;
import com.welbedor.carspaces.ui.widget.carouse.CarouselWidget;
import com.welbedor.utils.BaiduMapTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding spaces: place search, the building list, a building's spaces, a space's details. */
public class FindingTest extends AppTest {

	// ---- helpers ----

	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/** An owner (logged in while this runs) adds a space through the app's own calls and publishes it. */
	static String addPublishedSpace(String buildId, String pecId, String price, String title, long fromNow, long toNow) {
		// The returned Reply's data is the new space's id. Later reports and orders refer to the
		// space by it, so a null id stops the test here.
		String parkId = call(AddSpaceTask.CallBack.class, cb -> GlobalApiTask.i().addSpace2Save("", buildId, pecId, "A1", price,
				title, "近电梯", null, null, null, cb)).data();
		assertNotNull(parkId);
		long now = System.currentTimeMillis();
		// The window is given as offsets from now, formatted to the minute by TIME; for example
		// HOUR and 2 * DAY open the space one hour from now for two days.
		Reply r = call(ReportCarSpaceTask.CallBack.class, cb -> GlobalApiTask.i().reportUserCarSpace(parkId,
				TIME.format(new Date(now + fromNow)), TIME.format(new Date(now + toNow)), cb));
		assertEquals(0, r.bean.getStatus());
		return parkId;
	}

	/**
	 * In milliseconds: HOUR is 3,600,000 and DAY is 86,400,000. The tests add them to
	 * System.currentTimeMillis to build time windows.
	 */
	static final long HOUR = 3600_000L, DAY = 24 * HOUR;

	/**
	 * Waits for at least six markers, one for each building the tests name, so taps and searches
	 * never run against a half-loaded map.
	 */
	static MainMapControllActivity mapWithMarkers() {
		MainMapControllActivity map = openMap();
		MapView mapView = map.findViewById(R.id.main_bmapView);
		waitFor(() -> mapView.getMap().getMarkers().size() >= 6);
		return map;
	}

	/**
	 * Marker views are MapView children tagged with their Marker. The search pin has no extra
	 * info, so the null check skips it. If no building has the given name, this throws
	 * AssertionError instead of returning null.
	 */
	static View markerView(MainMapControllActivity map, String building) {
		MapView mapView = map.findViewById(R.id.main_bmapView);
		for (int i = 0; i < mapView.getChildCount(); i++) {
			Object tag = mapView.getChildAt(i).getTag();
			if (tag instanceof Marker && ((Marker) tag).getExtraInfo() != null) {
				Property p = (Property) ((Marker) tag).getExtraInfo().getSerializable(BaiduMapTools.EXTRA_PROPERTY);
				if (building.equals(p.getName())) return mapView.getChildAt(i);
			}
		}
		throw new AssertionError("no marker for " + building);
	}

	/**
	 * Children without a TextView under textId are skipped, so the list can be shorter than the
	 * child count.
	 */
	static List<String> texts(ViewGroup group, int textId) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i).findViewById(textId);
			if (v instanceof TextView) list.add(((TextView) v).getText().toString());
		}
		return list;
	}

	// ---- jobs ----

	@Test
	public void searchPlacePagesKeepsHistoryAndPinsThePlaceOnTheMap() {
		// The search flow: paged results for a keyword, choosing one, and the pin it puts on the
		// map. Then the history shown for an empty keyword, and the current-location row.
		MainMapControllActivity map = mapWithMarkers();
		map.findViewById(R.id.title_btn_menu).performClick();
		ShadowActivity.IntentForResult started = shadowOf(map).getNextStartedActivityForResult();
		CustomPOIActivity poi = next(map, CustomPOIActivity.class);
		ViewGroup results = poi.findViewById(R.id.poi_search_content);
		TextView more = poi.findViewById(R.id.poi_load_more);

		((EditText) poi.findViewById(R.id.poi_input)).setText("成都");
		// Pages hold ten rows: the keyword gives 10, then 20, then 21 after the last page of one,
		// at which point the load-more row hides.
		waitFor(() -> results.getChildCount() == 10);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(() -> results.getChildCount() == 20);
		more.performClick();
		waitFor(() -> results.getChildCount() == 21);
		assertEquals(View.GONE, more.getVisibility());

		((EditText) poi.findViewById(R.id.poi_input)).setText("春熙");
		waitFor(() -> results.getChildCount() == 1);
		assertEquals("春熙路步行街", texts(results, R.id.poi_item_name).get(0));
		results.getChildAt(0).performClick();
		assertTrue(poi.isFinishing());
		shadowOf(map).receiveResult(started.intent, shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());

		MapView mapView = map.findViewById(R.id.main_bmapView);
		// Seven markers means the six buildings plus the chosen place's pin, which is first and
		// carries no building extra.
		waitFor(() -> mapView.getMap().getMarkers().size() >= 7);
		Marker pin = mapView.getMap().getMarkers().get(0);
		assertNull(pin.getExtraInfo());
		assertEquals(30.6553, pin.getPosition().latitude, 1e-6);
		assertEquals(104.0807, mapView.getMap().getMapStatus().target.longitude, 1e-6);

		// An empty keyword shows the history, which now holds the chosen place.
		map.findViewById(R.id.title_btn_menu).performClick();
		ShadowActivity.IntentForResult second = shadowOf(map).getNextStartedActivityForResult();
		CustomPOIActivity again = next(map, CustomPOIActivity.class);
		ViewGroup history = again.findViewById(R.id.poi_search_content);
		assertTrue(texts(history, R.id.poi_item_name).contains("春熙路步行街"));
		((EditText) again.findViewById(R.id.poi_input)).setText("天府");
		// While a keyword is active, the content area shows results, so the history entry
		// disappears from it.
		waitFor(() -> !texts(history, R.id.poi_item_name).contains("春熙路步行街"));
		((EditText) again.findViewById(R.id.poi_input)).setText("");
		assertTrue(texts(history, R.id.poi_item_name).contains("春熙路步行街"));
		// A search's reply that lands after the text was cleared leaves the history.
		((EditText) again.findViewById(R.id.poi_input)).setText("天府");
		((EditText) again.findViewById(R.id.poi_input)).setText("");
		// Idling the main looper runs any reply that was still in flight, and the check confirms
		// it did not replace the history.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(history, R.id.poi_item_name).contains("春熙路步行街"));

		// "您当前的位置" goes back to the device's own fix.
		ViewGroup top = again.findViewById(R.id.poi_content);
		assertEquals("您当前的位置", ((TextView) top.getChildAt(0).findViewById(R.id.poi_item_name)).getText().toString());
		top.getChildAt(0).performClick();
		shadowOf(map).receiveResult(second.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		// The pin is gone once six markers remain and the first one has building extras again.
		waitFor(() -> mapView.getMap().getMarkers().size() >= 6 && mapView.getMap().getMarkers().get(0).getExtraInfo() != null);
		assertEquals(30.66, mapView.getMap().getMapStatus().target.latitude, 1e-6);
	}

	/**
	 * Covers the building list: waiting for a location fix, the default nearest-first order, the
	 * area and ring filters, the by-name order, refresh and paging, and opening a building.
	 */
	@Test
	public void buildingListFiltersByAreaRingAndOrder() {
		MainMapControllActivity map = mapWithMarkers();
		// While the map locates again, the list waits for the fix.
		map.findViewById(R.id.main_refresh_btn_location).performClick();
		map.findViewById(R.id.main_forwad_property).performClick();
		assertEquals("请稍后重试,努力定位中...", toastText());
		assertNull(shadowOf(map).getNextStartedActivity());
		waitFor(() -> map.findViewById(R.id.main_refresh_btn_location).getVisibility() == View.VISIBLE);
		map.findViewById(R.id.main_forwad_property).performClick();
		PropertyListActivity list = next(map, PropertyListActivity.class);
		ListView rows = list.findViewById(R.id.ppy_list);
		// rowCount leaves out header and footer views, so six means six buildings.
		waitFor(() -> rows.getAdapter() != null && rowCount(rows) >= 6);
		// Nearest first, from the device's fix: 青松大厦 (or an owner's building at its door) is 300 m away.
		PropertyItemView nearest = (PropertyItemView) rows.getAdapter().getView(0, null, rows);
		assertTrue(((TextView) nearest.findViewById(R.id.ppy_item_title)).getText().toString().startsWith("青松大厦"));
		assertTrue(((TextView) nearest.findViewById(R.id.ppy_item_distance)).getText().toString().contains("m"));

		list.findViewById(R.id.ppy_lis_all_place).performClick();
		ListView areas = list.findViewById(R.id.all_area), rings = list.findViewById(R.id.all_street);
		// Choosing area row 1 fills the ring list, whose first entry means the whole area; ring 2
		// narrows it to one building.
		clickRow(areas, 1);
		assertEquals("全部", ((Place) rings.getItemAtPosition(0)).name);
		clickRow(rings, 2);
		waitFor(() -> names(rows).equals(List.of("沁园雅居")));
		assertEquals("一环至二环", ((TextView) list.findViewById(R.id.ppy_lis_all_place)).getText().toString());

		list.findViewById(R.id.ppy_lis_all_place).performClick();
		// Ring 0, the whole area, brings back both of the area's buildings.
		clickRow(areas, 1);
		clickRow(rings, 0);
		waitFor(() -> names(rows).size() == 2);
		list.findViewById(R.id.ppy_lis_filter).performClick();
		ViewGroup orders = list.findViewById(R.id.ppy_filter_content);
		// Filter row 2 is the by-name order: the two buildings come back in name order and the
		// filter button takes its label.
		orders.getChildAt(2).performClick();
		waitFor(() -> names(rows).equals(List.of("沁园雅居", "青松大厦")));
		assertEquals("按名称", ((TextView) list.findViewById(R.id.ppy_lis_filter)).getText().toString());

		list.findViewById(R.id.ppy_lis_all_place).performClick();
		// Area 0 clears the area filter while keeping the by-name order. The check below compares
		// against Collections.sort, which orders by String.compareTo.
		clickRow(areas, 0);
		waitFor(() -> names(rows).size() >= 6);
		List<String> sorted = new ArrayList<>(names(rows));
		Collections.sort(sorted);
		assertEquals(sorted, names(rows));
		assertTrue(names(rows).containsAll(List.of("南台广场", "桐林小区", "沁园雅居", "翠湖苑", "银杏商务中心", "青松大厦")));
		((ZrcListView) rows).refresh();
		waitFor(() -> !((ZrcListView) rows).isRefreshing());
		assertEquals(sorted, names(rows));
		assertFalse(((ZrcListView) rows).loadMore());

		clickRow(rows, names(rows).indexOf("沁园雅居"));
		CopyOfCarSpaceListActivity spaces = next(list, CopyOfCarSpaceListActivity.class);
		// The building list passes the chosen building's id to the space list in the "id" extra.
		assertEquals("b2", spaces.getIntent().getStringExtra("id"));
	}

	/**
	 * Passes the adapter's view for the row and an id of 0, which is enough for listeners that
	 * read only the position.
	 */
	static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/**
	 * Only Property items are collected, so header or footer rows among the list's items are
	 * ignored.
	 */
	static List<String> names(ListView rows) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			Object o = rows.getItemAtPosition(i);
			if (o instanceof Property) list.add(((Property) o).getName());
		}
		return list;
	}

	/**
	 * One building opens straight away; two buildings placed at nearly the same point share one
	 * marker tap that opens a chooser. The chooser must come back after another activity has been
	 * shown.
	 */
	@Test
	public void tappingAMarkerOpensItsBuildingOrAChooserWhenMarkersOverlap() throws Exception {
		MainMapControllActivity map = mapWithMarkers();
		markerView(map, "青松大厦").performClick();
		assertEquals("b1", next(map, CopyOfCarSpaceListActivity.class).getIntent().getStringExtra("id"));

		// An owner lists a space in a building of their own right beside 青松大厦.
		signUp(newPhone(), "secret1");
		// This call passes an address, a title and longitude and latitude strings, so the space
		// creates a new building beside 青松大厦 instead of joining an existing one.
		String parkId = call(AddSpaceTask.CallBack.class, cb -> GlobalApiTask.i().addSpace2Save("", "p1", "A2", "6", "东门车位",
				"", null, null, null, "锦江区青松路20号", "青松大厦东门", "104.0613", "30.6599", cb)).data();
		assertNotNull(parkId);
		long now = System.currentTimeMillis();
		call(ReportCarSpaceTask.CallBack.class, cb -> GlobalApiTask.i().reportUserCarSpace(parkId,
				TIME.format(new Date(now + HOUR)), TIME.format(new Date(now + DAY)), cb));
		GlobalLogic.getInstance().logout();

		MainMapControllActivity again = openMap();
		MapView mapView = again.findViewById(R.id.main_bmapView);
		waitFor(() -> mapView.getMap().getMarkers().size() >= 7);
		// The markers load the buildings' photos. Draining those replies first keeps them from
		// landing during the checks below.
		drainReplies(); // the buildings' photos
		List<String> buildings = new ArrayList<>();
		for (Marker m : mapView.getMap().getMarkers())
			buildings.add(((Property) m.getExtraInfo().getSerializable(BaiduMapTools.EXTRA_PROPERTY)).getId());
		// Comparing the size with the distinct count fails if any building id has two markers.
		assertEquals(buildings.size(), buildings.stream().distinct().count()); // one marker a building
		markerView(again, "青松大厦").performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser instanceof SelectPropertyListDialog && chooser.isShowing());
		ListView choices = chooser.findViewById(R.id.dlg_sel_ppy_list);
		// The chooser lists both buildings. Entry 1 is the new one, whose title the space list
		// gets in its "title" extra.
		assertEquals(2, choices.getAdapter().getCount());
		choices.getAdapter().getView(1, null, choices).performClick();
		CopyOfCarSpaceListActivity spaces = next(again, CopyOfCarSpaceListActivity.class);
		assertEquals("青松大厦东门", spaces.getIntent().getStringExtra("title"));
		assertFalse(chooser.isShowing());

		// The space's route map, and back: the map still offers both buildings.
		ZrcListView rows = spaces.findViewById(R.id.space_list);
		waitFor(() -> titles(rows).contains("东门车位"));
		// The first three adapter rows of the space list are the carousel, the count line and the
		// sort bar, so list item n is at adapter position 3 + n.
		rows.getAdapter().getView(3 + titles(rows).indexOf("东门车位"), null, rows).performClick();
		CarSpaceInfoActivity info = next(spaces, CarSpaceInfoActivity.class);
		info.findViewById(R.id.space_info_forward_map).performClick();
		// The route map is built and destroyed in one go. The marker tap below then checks that a
		// new chooser, not the old dialog, still offers both buildings.
		Robolectric.buildActivity(CustomBaiduMapActivity.class, shadowOf(info).getNextStartedActivity()).setup().destroy();
		markerView(again, "青松大厦").performClick();
		Dialog chooserAgain = ShadowDialog.getLatestDialog();
		assertTrue(chooserAgain != chooser && chooserAgain.isShowing());
		assertEquals(2, ((ListView) chooserAgain.findViewById(R.id.dlg_sel_ppy_list)).getAdapter().getCount());
	}

	/**
	 * Twelve spaces in one building: prices 11 to 21 on spec p1, open from an hour from now for
	 * two days, and one at price 5 on spec p4, open from 14:00 to 18:00 two days from now.
	 */
	@Test
	public void buildingSpacesSortFilterAndPageToTheEnd() throws Exception {
		signUp(newPhone(), "secret1");
		for (int i = 11; i <= 21; i++) addPublishedSpace("b5", "p1", "" + i, "南台" + i + "元", HOUR, 2 * DAY);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		day.set(Calendar.HOUR_OF_DAY, 14);
		day.set(Calendar.MINUTE, 0);
		// The seconds and milliseconds of now stay in day, but TIME formats to the minute, so the
		// window still reads 14:00 to 18:00.
		long from = day.getTimeInMillis() - System.currentTimeMillis();
		addPublishedSpace("b5", "p4", "5", "南台地下", from, from + 4 * HOUR);
		GlobalLogic.getInstance().logout();

		MainMapControllActivity map = mapWithMarkers();
		markerView(map, "南台广场").performClick();
		CopyOfCarSpaceListActivity list = next(map, CopyOfCarSpaceListActivity.class);
		ZrcListView rows = list.findViewById(R.id.space_list);
		// The first page holds ten of the twelve spaces, and one loadMore brings the last two.
		waitFor(() -> titles(rows).size() == 10);
		// Adapter row 1 is the count line, showing the building's total of 12 and not just the
		// rows loaded so far.
		TextView count = (TextView) rows.getAdapter().getView(1, null, rows);
		assertEquals("南台广场空车位(12)个", count.getText().toString());
		assertTrue(((CarouselWidget) rows.getAdapter().getView(0, null, rows)).getViewPagerHeight() > 0);
		assertTrue(rows.loadMore());
		waitFor(() -> titles(rows).size() == 12);
		assertFalse(rows.loadMore());

		// Sort by price: high to low, then low to high.
		ViewGroup sorts = (ViewGroup) rows.getAdapter().getView(2, null, rows);
		// The first tap on sort button 0 orders by price from high to low and starts again from a
		// ten-row first page. The second tap reverses it, so price 5 comes first, then 11.
		sorts.getChildAt(0).performClick();
		waitFor(() -> titles(rows).get(0).equals("南台21元"));
		assertEquals(10, titles(rows).size());
		sorts.getChildAt(0).performClick();
		waitFor(() -> titles(rows).get(0).equals("南台地下"));
		assertEquals("南台11元", titles(rows).get(1));
		// A sort tapped while more is loading shows its own first page, once.
		assertTrue(rows.loadMore());
		sorts.getChildAt(0).performClick();
		drainReplies();
		assertEquals("南台21元", titles(rows).get(0));
		assertEquals(titles(rows).toString(), 10, titles(rows).stream().distinct().count());

		// Filter by a spec with no spaces here, which ends paging; by one with, then by a time of
		// day the space is free and one it is not.
		list.findViewById(R.id.car_space_filter_btn).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		// filterRows is the dialog's row group, taken once and reused because the same dialog is
		// shown again on each later filter tap.
		ViewGroup filterRows = (ViewGroup) ((ViewGroup) filter.findViewById(R.id.dlg_filter_content)).getChildAt(1);
		filterRows.getChildAt(0).performClick();
		// After the spec row is tapped, child 1 of the content is the spec list, which loads four
		// entries.
		ListView specs = (ListView) ((ViewGroup) filter.findViewById(R.id.dlg_filter_content)).getChildAt(1);
		waitFor(() -> specs.getAdapter().getCount() == 4);
		// Spec 1 matches no space in this building, so the list empties and paging stops.
		clickRow(specs, 1);
		filter.findViewById(R.id.dlg_filter_done).performClick();
		waitFor(() -> titles(rows).isEmpty());
		assertFalse(rows.loadMore());
		list.findViewById(R.id.car_space_filter_btn).performClick();
		filterRows.getChildAt(0).performClick();
		waitFor(() -> specs.getAdapter().getCount() == 4);
		// Spec 3 matches only the price-5 space on p4, and the time filters below keep this spec.
		clickRow(specs, 3);
		filter.findViewById(R.id.dlg_filter_done).performClick();
		waitFor(() -> titles(rows).equals(List.of("南台地下")));

		list.findViewById(R.id.car_space_filter_btn).performClick();
		// 15:00 to 19:00 runs past the space's 18:00 end, so nothing matches. Changing only the
		// end to 17:30 fits inside 14:00 to 18:00, and the space returns.
		pickTime(filterRows.getChildAt(1), 15, 0);
		pickTime(filterRows.getChildAt(2), 19, 0);
		filter.findViewById(R.id.dlg_filter_done).performClick();
		waitFor(() -> titles(rows).isEmpty());
		list.findViewById(R.id.car_space_filter_btn).performClick();
		pickTime(filterRows.getChildAt(2), 17, 30);
		filter.findViewById(R.id.dlg_filter_done).performClick();
		waitFor(() -> titles(rows).equals(List.of("南台地下")));
	}

	/** Taps a time row of the filter dialog and sets the time picker it opens. */
	static void pickTime(View row, int hour, int minute) {
		// The tap opens an AlertDialog with the time picker, and setHour and setMinute take the
		// 24-hour values. Idling the looper then runs any work the positive button posts.
		row.performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker time = picker.findViewById(R.id.time_picker_time);
		time.setHour(hour);
		time.setMinute(minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only CarSpace items are collected, so the carousel, count and sort rows never appear among
	 * the titles.
	 */
	static List<String> titles(ListView rows) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			Object o = rows.getItemAtPosition(i);
			if (o instanceof CarSpace) list.add(((CarSpace) o).getTitle());
		}
		return list;
	}

	/**
	 * An owner lists two spaces in one building, one with two photos and a contact. A tenant then
	 * books the first one eleven times and reviews each stay before the details screen is opened.
	 */
	@Test
	public void spaceDetailsIntroReviewsRouteAndOwnerListing() throws Exception {
		signUp(newPhone(), "secret1");
		String photos = "http://127.0.0.1:" + PORT + "/photo/b6-1.png|http://127.0.0.1:" + PORT + "/photo/b6-2.png";
		String parkId = call(AddSpaceTask.CallBack.class, cb -> GlobalApiTask.i().addSpace2Save(photos, "b6", "p2", "B7", "8",
				"桐林8元", "近电梯", "王先生", "13900001111", null, cb)).data();
		long now = System.currentTimeMillis();
		call(ReportCarSpaceTask.CallBack.class, cb -> GlobalApiTask.i().reportUserCarSpace(parkId,
				TIME.format(new Date(now + HOUR)), TIME.format(new Date(now + 2 * DAY)), cb));
		addPublishedSpace("b6", "p1", "9", "桐林9元", HOUR, DAY);
		GlobalLogic.getInstance().logout();

		// A tenant rents it eleven times and reviews each stay.
		signUp(newPhone(), "secret2");
		for (int i = 0; i < 11; i++) {
			long start = now + (2 + i) * HOUR;
			// The plate's last digit cycles through 0 to 9, so the eleventh stay reuses the first
			// one's plate.
			String plate = "川A1234" + (i % 10);
			String orderId = call(OrderSaveTask.CallBack.class, cb -> GlobalApiTask.i().saveOrder(parkId, TIME.format(new Date(start)),
					TIME.format(new Date(start + HOUR)), plate, null, null, cb)).data();
			call(OrderPaySuccessInfoTask.CallBack.class, cb -> GlobalApiTask.i().orderPaySuccess(orderId, "1", cb));
			int n = i;
			// Each review reply must report status 0; status is the only part of the reply
			// checked.
			assertEquals(0, call(ReviewTask.CallBack.class, cb -> GlobalApiTask.i().review(orderId, "park", "4.0", "0",
					"第" + n + "次停车，位置好找，很方便。", cb)).bean.getStatus());
		}
		GlobalLogic.getInstance().logout();

		MainMapControllActivity map = mapWithMarkers();
		markerView(map, "桐林小区").performClick();
		CopyOfCarSpaceListActivity list = next(map, CopyOfCarSpaceListActivity.class);
		ZrcListView rows = list.findViewById(R.id.space_list);
		waitFor(() -> titles(rows).contains("桐林8元"));

		// Building and property intro: two tabs with the replacement's pages.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.forward_property_and_space_info).performClick();
		PropertyInfoActivity intro = next(list, PropertyInfoActivity.class);
		ViewPager pager = intro.findViewById(R.id.abs_tab_fragment_view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("楼盘介绍", ((WebFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0)).getTitle());
		assertEquals("物业介绍", ((WebFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1)).getTitle());
		WebView page = (WebView) pager.getChildAt(0).findViewById(R.id.costom_web);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/building/b6/property"));
		WebView management = (WebView) pager.getChildAt(1).findViewById(R.id.costom_web);
		assertTrue(shadowOf(management).getLastLoadedUrl().endsWith("/building/b6/info"));
		// Turned, the screen comes back with both tabs.
		pager = Robolectric.buildActivity(PropertyInfoActivity.class, intro.getIntent()).setup().recreate().get()
				.findViewById(R.id.abs_tab_fragment_view_pager);
		assertEquals(2, pager.getAdapter().getCount());

		// The space's details.
		rows.getAdapter().getView(3 + titles(rows).indexOf("桐林8元"), null, rows).performClick();
		CarSpaceInfoActivity info = next(list, CarSpaceInfoActivity.class);
		TextView price = info.findViewById(R.id.space_info_price);
		waitFor(() -> "8元/小时".contentEquals(price.getText()));
		assertEquals("楼盘：桐林小区", text(info, R.id.space_info_property_name));
		assertTrue(text(info, R.id.space_info_place).startsWith("地址：武侯区桐林路45号"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.space_info_carouse).getVisibility());
		ViewGroup others = info.findViewById(R.id.space_info_others);
		assertEquals("桐林9元", ((TextView) others.getChildAt(0).findViewById(R.id.space_item_title)).getText().toString());
		ViewGroup reviews = info.findViewById(R.id.space_info_reviews);
		// The details screen shows three of the eleven reviews, and the rest are behind the more
		// button.
		assertEquals(3, reviews.getChildCount());
		// "?" beside the time shows the windows still free: before and after the eleven stays.
		info.findViewById(R.id.space_info_time).performClick();
		Dialog windows = ShadowDialog.getLatestDialog();
		assertTrue(windows.isShowing());
		// The dialog's text is read from its whole decor view, since the free windows can sit in
		// any of its TextViews.
		String free = String.join("\n", texts(windows.getWindow().getDecorView()));
		assertTrue(free, free.contains(TIME.format(new Date(now + 2 * HOUR))) && free.contains(TIME.format(new Date(now + 13 * HOUR))));
		windows.dismiss();

		// All reviews, paged.
		info.findViewById(R.id.space_info_hint_revies_more).performClick();
		ReviewListActivity all = next(info, ReviewListActivity.class);
		// Reviews page ten at a time: 10 first, 11 after one loadMore, and then no more.
		waitFor(() -> reviewCount(all) == 10);
		assertTrue(reviewList(all).loadMore());
		waitFor(() -> reviewCount(all) == 11);
		assertFalse(reviewList(all).loadMore());

		// Its place on a map, with a driving route from here.
		info.findViewById(R.id.space_info_forward_map).performClick();
		CustomBaiduMapActivity where = next(info, CustomBaiduMapActivity.class);
		MapView whereMap = find(where.findViewById(android.R.id.content), MapView.class);
		// Two markers are awaited on the route map, one more than the space alone would give.
		waitFor(() -> whereMap.getMap().getMarkers().size() >= 2);
		// Closed before its fix comes in, it takes none.
		info.findViewById(R.id.space_info_forward_map).performClick();
		// The activity is only created and then destroyed before any reply is drained, so a
		// location fix that arrives late must not reach its map.
		ActivityController<CustomBaiduMapActivity> closed = Robolectric.buildActivity(CustomBaiduMapActivity.class,
				shadowOf(info).getNextStartedActivity()).create();
		MapView closedMap = find(closed.get().findViewById(android.R.id.content), MapView.class);
		closed.destroy();
		drainReplies();
		assertNull(closedMap.getMap().getMyLocationData());

		// The owner's listing, as others see it.
		info.findViewById(R.id.space_info_div1).performClick();
		UserCarSpaceInfoActivity owner = next(info, UserCarSpaceInfoActivity.class);
		waitFor(() -> text(owner, R.id.user_space_info_property).equals("楼盘：桐林小区"));
		assertEquals("规格：中型车位", text(owner, R.id.user_space_info_norm));
		assertEquals("编号：B7", text(owner, R.id.user_space_info_code));
		assertEquals("联系人：王先生", text(owner, R.id.user_space_info_contact));
		assertEquals(View.GONE, owner.findViewById(R.id.user_space_info_type).getVisibility());

		// Another space of the building opens in the same screen.
		others.getChildAt(0).performClick();
		waitFor(() -> "9元/小时".contentEquals(price.getText()));
		assertEquals("桐林9元", text(info, R.id.space_info_title));
	}

	/** Every text in the tree, depth first. */
	static List<String> texts(View v) {
		// A view's own text comes before its children's, and EditText and Button count as
		// TextViews, so their texts are included too.
		List<String> list = new ArrayList<>();
		if (v instanceof TextView) list.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) list.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return list;
	}

	/** What the app's custom toast shows. */
	static String toastText() {
		// Reads the custom toast layout's text view; if no toast was shown, getLatestToast gives
		// null and this throws.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_content)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The list is found by type, as the first ZrcListView under the content view.
	 */
	static ZrcListView reviewList(Activity a) {
		return find(a.findViewById(android.R.id.content), ZrcListView.class);
	}

	/** The first view of the given class in the tree, depth first. */
	static <T> T find(View v, Class<T> type) {
		// Returns the first match in depth-first order, the root included, or null if the tree has
		// none.
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Returns 0 until the screen has set an adapter, so it can be polled before the first reply.
	 */
	static int reviewCount(Activity a) {
		ZrcListView l = reviewList(a);
		return l.getAdapter() == null ? 0 : rowCount(l);
	}

	static int rowCount(ListView list) {
		// The adapter count includes header and footer views, and subtracting them leaves only the
		// data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
