/*
 * Robolectric tests that drive the market screens of a dashboard activity, signed in through
 * AccountJobsTest.logIn, against a local web service held by AppHost. Each test gets its own host
 * in setUp, and tearDown stops it. Helpers open drawer items, wait for a fragment of a given class
 * in the container, tap list rows with real touch events, and read toasts or dialogs. Some tests
 * change the service's data directly, or call it over HTTP through post as another client, before
 * checking what the screens show. closesOnFailure removes a data store so the app's next call
 * fails, then checks that the failure is logged and the loading dialog closes.
 */
package com.ixbevan.opticexpo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Fragment.Market_Fragment;
import com.ixbevan.opticexpo.Fragment.PA_Fragment;
import com.ixbevan.opticexpo.Fragment.PD_Fragment;
import com.ixbevan.opticexpo.SubFragment.MA_More_Fragment;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The market place, product detail, wishlist and the user's own products. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {

    /**
     * The local service and its data; a new one is made for each test and stopped after it.
     */
    private AppHost host;
    /**
     * Set only by login, so every helper that reads the container or the drawer needs login to
     * have run first.
     */
    private DashBoardActivity db;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // A spinner reports its selection as the system does: after layout, with the row view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // System properties are shared by the whole JVM, so clearing it here keeps the setting
        // from reaching tests that run later.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        host.stop();
    }

    private void login(String email, String psw) {
        // The cast throws ClassCastException if signing in does not end on the dashboard.
        db = (DashBoardActivity) AccountJobsTest.logIn(email, psw);
    }

    private Fragment shown() {
        // Null when the container holds no fragment, which await tolerates while it polls.
        return db.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until the container holds a fragment of the class whose view shows the text. */
    private Fragment await(Class<?> cls, String text) {
        // The view is checked for null before its texts are read, because a fragment can sit in
        // the container before its view exists; a null text accepts any view of the class.
        AppHost.runUntil(() -> cls.isInstance(shown()) && shown().getView() != null
                && (text == null || AppHost.visibleTexts(shown().getView()).contains(text)), 5000);
        // Reached after at most five seconds, so a timeout fails here with the class and text that
        // were expected.
        assertTrue(cls.getSimpleName() + " showing " + text, cls.isInstance(shown()));
        if (text != null) {
            // The failure message is the list of texts on screen, which shows what appeared
            // instead.
            assertTrue(AppHost.visibleTexts(shown().getView()).toString(), AppHost.visibleTexts(shown().getView()).contains(text));
        }
        return shown();
    }

    private void drawer(int item) {
        ((NavigationView) db.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The condition never holds, so this only lets the 50 ms limit pass and gives posted work
        // a chance to run.
        AppHost.runUntil(() -> false, 50);
    }

    /** A finger tap on the row of a list at its position, as the touch system delivers it. */
    private void tap(RecyclerView rv, int position) {
        // findViewByPosition returns null for a row that is not laid out, so the position must be
        // on screen.
        View row = rv.getLayoutManager().findViewByPosition(position);
        // The centre of the row in the list's own coordinates; a row with left 0 and width 300
        // gives x = 150.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, go through the list's own touch handling
        // rather than performClick, so the list decides what counts as a tap, as it would on a
        // device.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the click handling and any screen change time to run before the caller looks.
        AppHost.runUntil(() -> false, 50);
    }

    @Test
    public void browseMarketByCategory() {
        login("free@example.com", "free123");
        drawer(R.id.nav_about_market);
        // Waiting for a category name means the product list has arrived, not just the fragment.
        Fragment market = await(Market_Fragment.class, "Frames");
        List<String> texts = AppHost.visibleTexts(market.getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Lenses", "Anti-glare lens 1.56", "Rao Precision Lenses",
                "Blue-cut lens 1.61", "Frames", "Titanium rimless frame")));
        // The first product image in the market must arrive through the image loader within the
        // time limit.
        assertTrue(loaded(market.getView().findViewById(R.id.product_img)));

        market.getView().findViewById(R.id.fl_bt_wishlist).performClick();
        // The wishlist button opens the product grid fragment with its "cat" argument set to
        // "WishList".
        Fragment wish = await(MA_More_Fragment.class, "Blue-cut lens 1.61");
        assertEquals("WishList", wish.getArguments().getString("cat"));
        // Back must return to the market; the await that follows checks this.
        db.onBackPressed();
        market = await(Market_Fragment.class, "Frames");

        // Row 1 is the second category, "Frames".
        tap((RecyclerView) market.getView().findViewById(R.id.recycle_view), 1);
        Fragment frames = await(MA_More_Fragment.class, "Acetate full-rim frame");
        // The category's id is passed to the grid as the "id" argument.
        assertEquals("2", frames.getArguments().getString("id"));
        RecyclerView grid = frames.getView().findViewById(R.id.mp_recycler_view);
        // The grid has three columns and shows the two frames.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Frames", ((TextView) db.findViewById(R.id.db_tv_title)).getText().toString());

        // The second frame opens the detail page, which is told it came from the market and so
        // offers the add-to-wishlist button.
        tap(grid, 1);
        Fragment detail = await(PD_Fragment.class, "Acetate full-rim frame");
        assertEquals("market", detail.getArguments().getString("cat"));
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.pd_btn_adw).getVisibility());
    }

    @Test
    public void emptyMarketShowsItsLayout() throws Exception {
        // Every seller takes their products off the market.
        for (String[] owned : new String[][]{{"5", "1"}, {"5", "3"}, {"5", "5"}, {"4", "2"}, {"4", "4"}, {"4", "6"}}) {
            // Each pair is {UserId, ProductId}: owned[0] is the seller and owned[1] the product.
            post("User_Product_Delete", "ProductId=" + owned[1] + "&UserId=" + owned[0]);
        }
        login("free@example.com", "free123");
        drawer(R.id.nav_about_market);
        // With no products, the message is shown and the market section is hidden.
        Fragment market = await(Market_Fragment.class, "There are no products in the market yet.");
        assertEquals(View.GONE, market.getView().findViewById(R.id.market).getVisibility());

        // Nor is any category left.
        host.server.data.put("Category_Array", new JSONArray());
        // Opening the market again makes it fetch the categories, which are now gone.
        drawer(R.id.nav_about_market);
        // Waits for a new fragment instance, so the await below cannot pass on the old screen.
        AppHost.runUntil(() -> shown() != market, 5000);
        Fragment none = await(Market_Fragment.class, "There are no products in the market yet.");
        assertEquals(View.GONE, none.getView().findViewById(R.id.market).getVisibility());
        // Neither empty answer may leave the loading dialog open.
        assertFalse(AppHost.loading());
    }

    @Test
    public void productDetailWishlistEnquiryAndSeller() throws Exception {
        login("premium@example.com", "premium123");
        drawer(R.id.nav_about_market);
        // Row 0 is the "Lenses" category.
        tap((RecyclerView) await(Market_Fragment.class, "Lenses").getView().findViewById(R.id.recycle_view), 0);
        RecyclerView lenses = await(MA_More_Fragment.class, "Blue-cut lens 1.61").getView().findViewById(R.id.mp_recycler_view);
        // Opening the second lens while the "Products" store is missing must fail and close the
        // loading dialog.
        assertTrue(closesOnFailure("Products", () -> tap(lenses, 1)));
        // After the failed load, back and the following await must return to the lens list before
        // the row is tapped for real.
        db.onBackPressed();
        tap((RecyclerView) await(MA_More_Fragment.class, "Blue-cut lens 1.61").getView().findViewById(R.id.mp_recycler_view), 1);
        // The seller's company name shows that the detail loaded.
        Fragment detail = await(PD_Fragment.class, "Iyer Optics Pvt Ltd");
        List<String> texts = AppHost.visibleTexts(detail.getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Blue-cut lens 1.61", "Description", "Specification")));
        assertTrue(loaded(detail.getView().findViewById(R.id.pd_iv_img)));
        // The tab pages show the HTML with the served '^' back as '"'.
        List<Fragment> pages = detail.getChildFragmentManager().getFragments();
        assertEquals("<p style=\"color:#1a5fb4\">Filters blue light from screens.</p>", html(pages.get(0)));
        assertEquals("<ul><li>Index: 1.61</li><li>Diameter: 65 mm</li></ul>", html(pages.get(1)));

        View view = detail.getView();
        // Both detail buttons must close the loading dialog when their call fails.
        assertTrue(closesOnFailure("Products", () -> view.findViewById(R.id.pd_btn_adw).performClick()));
        assertTrue(closesOnFailure("Products", () -> view.findViewById(R.id.pd_btn_inq).performClick()));
        // The first add succeeds; the second finds the product already on the list.
        assertEquals("Add Successfully", toast(() -> view.findViewById(R.id.pd_btn_adw).performClick()));
        assertEquals("This product is already in your WishList.", toast(() -> view.findViewById(R.id.pd_btn_adw).performClick()));
        assertEquals("Sent Successfully.", toast(() -> view.findViewById(R.id.pd_btn_inq).performClick()));
        // The service logs the enquiry e-mail to the seller with the product title and the
        // sender's name.
        assertTrue(host.server.log.stream().anyMatch(l -> l.startsWith("E-mail to premium.exhibitor@example.com: enquiry about \"Blue-cut lens 1.61\" from Vikram Rao")));

        // Changed on the server before the click, so the seller dialog loads the profile without
        // an image.
        host.server.find("Users", "User_Id", "4").put("Profile_Image", ""); // the seller has no logo
        view.findViewById(R.id.pd_tv_comp_name).performClick();
        // Waits until the newest dialog is the seller dialog, the one holding cd_tv_company,
        // rather than any other dialog shown in between.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cd_tv_company) != null, 5000);
        Dialog seller = ShadowDialog.getLatestDialog();
        assertTrue(seller.isShowing());
        // The exact list means the dialog shows only these two texts.
        assertEquals(Arrays.asList("Iyer Optics Pvt Ltd", "Meera Iyer"), AppHost.visibleTexts(seller.getWindow().getDecorView()));
    }

    @Test
    public void wishlistViewAndRemove() throws Exception {
        login("free@example.com", "free123");
        drawer(R.id.nav_wishlist);
        // The wishlist opens from the drawer and lists products with their company names.
        Fragment wish = await(MA_More_Fragment.class, "Titanium rimless frame");
        assertTrue(AppHost.visibleTexts(wish.getView()).containsAll(Arrays.asList("Blue-cut lens 1.61", "Iyer Optics Pvt Ltd")));
        RecyclerView grid = wish.getView().findViewById(R.id.mp_recycler_view);
        tap(grid, 0);
        // The first tap opens a choice dialog in which the negative button views the product.
        choose(DialogInterface.BUTTON_NEGATIVE); // View
        Fragment detail = await(PD_Fragment.class, "Blue-cut lens 1.61");
        // Opened from the wishlist, the detail page hides the add-to-wishlist button.
        assertEquals(View.GONE, detail.getView().findViewById(R.id.pd_btn_adw).getVisibility());

        db.onBackPressed();
        wish = await(MA_More_Fragment.class, "Blue-cut lens 1.61");
        tap((RecyclerView) wish.getView().findViewById(R.id.mp_recycler_view), 0);
        // Removing while the "Wish_List" store is missing must fail and close the loading dialog.
        assertTrue(closesOnFailure("Wish_List", () -> choose(DialogInterface.BUTTON_POSITIVE))); // Remove
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a moment since the last tap, not a double tap
        tap((RecyclerView) wish.getView().findViewById(R.id.mp_recycler_view), 0);
        choose(DialogInterface.BUTTON_POSITIVE);
        // A copy of wish for the lambda, because wish is assigned more than once and cannot be
        // captured.
        Fragment after = wish;
        AppHost.runUntil(() -> !AppHost.visibleTexts(after.getView()).contains("Blue-cut lens 1.61"), 5000);
        // The removed product is gone and the remaining row keeps its title and company name in
        // order.
        assertEquals(Arrays.asList("Titanium rimless frame", "Rao Precision Lenses"),
                AppHost.visibleTexts(wish.getView().findViewById(R.id.mp_recycler_view)));
    }

    @Test
    public void emptyWishlistLeadsToTheMarket() {
        login("premium@example.com", "premium123");
        drawer(R.id.nav_wishlist);
        Fragment wish = await(MA_More_Fragment.class, "Your wishlist is empty.");
        // The empty wishlist's button leads to the market, as the await below checks.
        wish.getView().findViewById(R.id.mf_bt_wishlist).performClick();
        await(Market_Fragment.class, "Lenses");
    }

    @Test
    public void myMarketUpsellForFreeManufacturer() {
        login("maker@example.com", "maker123");
        drawer(R.id.nav_my_market);
        // A manufacturer on the free plan sees the upsell message instead of the product list.
        Fragment mine = await(MA_More_Fragment.class, "Go premium to show your products in the market place.");
        assertEquals(View.GONE, mine.getView().findViewById(R.id.mf_product).getVisibility());
        mine.getView().findViewById(R.id.mf_bt_premium).performClick();
        // Confirming the premium dialog sends the request, and the toast confirms it.
        assertEquals("Request Sent Successfully.", toast(() -> choose(DialogInterface.BUTTON_POSITIVE)));
    }

    @Test
    public void addProductChecksThenUploads() throws Exception {
        // Registers AppHost.MediaScanner under the media store authority; its scanned file is
        // treated below as the place the camera writes its photo.
        Robolectric.setupContentProvider(AppHost.MediaScanner.class, MediaStore.AUTHORITY);
        login("premium@example.com", "premium123");
        drawer(R.id.nav_my_market);
        Fragment mine = await(MA_More_Fragment.class, "Monthly contact lenses");
        mine.getView().findViewById(R.id.fl_bt_add).performClick();
        View form = await(PA_Fragment.class, "Upload").getView();
        Spinner category = form.findViewById(R.id.pad_sp_category);
        AppHost.runUntil(() -> category.getAdapter() != null, 5000);
        // The category spinner is filled from the service with six entries.
        assertEquals(6, category.getAdapter().getCount());

        // The upload checks run in this order; each step fixes one field, so the next click shows
        // the next message.
        String[] messages = {"Please select product Image.", "Please enter title.", "Please select category."};
        for (int step = 0; step < 3; step++) {
            // Reset so that the count below covers only this click.
            ShadowToast.reset();
            form.findViewById(R.id.pad_bt_upload).performClick();
            assertEquals(messages[step], ShadowToast.getTextOfLatestToast());
            // Exactly one toast, so each click reports one problem, not several.
            assertEquals(1, ShadowToast.shownToastCount());
            if (step == 0) {
                // The camera answers OK without having written the photo: the form stays as it was.
                Object blank = ((ImageView) form.findViewById(R.id.pad_img)).getDrawable();
                form.findViewById(R.id.pad_img).performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.dlg_camera).performClick();
                Intent lost = shadowOf(db).getNextStartedActivityForResult().intent;
                // Deleting the file makes the OK answer arrive with no photo behind it.
                AppHost.MediaScanner.scanned.delete();
                shadowOf(db).receiveResult(lost, Activity.RESULT_OK, new Intent());
                assertEquals(blank, ((ImageView) form.findViewById(R.id.pad_img)).getDrawable());
                // The camera writes its photo where the app asked and answers OK.
                form.findViewById(R.id.pad_img).performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.dlg_camera).performClick();
                Intent capture = shadowOf(db).getNextStartedActivityForResult().intent;
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
                writePng(AppHost.MediaScanner.scanned);
                shadowOf(db).receiveResult(capture, Activity.RESULT_OK, new Intent());
                // The camera path shows a 256-pixel-wide preview of the 40 by 30 PNG, while the
                // gallery path below shows it 40 wide.
                assertEquals(256, preview(form).getWidth());
            } else if (step == 1) {
                ((EditText) form.findViewById(R.id.pad_tv_title)).setText("Polarised clip-on");
            }
        }
        // The gallery answers with a picture of its own instead.
        form.findViewById(R.id.pad_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_gallery).performClick();
        Intent pick = shadowOf(db).getNextStartedActivityForResult().intent;
        // A content Uri such as a gallery would return.
        Uri picture = Uri.parse("content://media/external/images/media/7");
        File png = new File(db.getCacheDir(), "gallery.png");
        writePng(png);
        // The shadow resolver serves the PNG's bytes when the app opens this Uri.
        shadowOf(db.getContentResolver()).registerInputStream(picture, new FileInputStream(png));
        shadowOf(db).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(40, preview(form).getWidth());

        // Position 5 is stored as CategoryId "5", as asserted below.
        category.setSelection(5);
        // Gives the spinner time to report its selection to the form.
        AppHost.runUntil(() -> false, 200);
        ((RichEditor) form.findViewById(R.id.pad_tv_des)).setHtml("<p style=\"color:red\">Clips on any frame.</p>");
        ((RichEditor) form.findViewById(R.id.pad_tv_speci)).setHtml("<ul><li>UV400 + 100% polarised</li></ul>");
        form.findViewById(R.id.pad_bt_upload).performClick();
        mine = await(MA_More_Fragment.class, "Polarised clip-on");
        assertEquals("MyMarket", mine.getArguments().getString("cat"));
        // Reads the stored product back as another client would.
        JSONObject added = new JSONObject(post("Get_Product_By_ProductId", "ProductId=7")).getJSONArray("Product_Array").getJSONObject(0);
        assertEquals("5", added.getString("CategoryId"));
        // The stored description has '^' where the form had '"'; the detail page turns it back.
        assertEquals("<p style=^color:red^>Clips on any frame.</p>", added.getString("Description"));
        assertEquals("<ul><li>UV400 + 100% polarised</li></ul>", added.getString("Specification"));
        // The stored image path ends in .jpg even though a PNG was picked.
        assertTrue(added.getString("ImagePath").endsWith(".jpg"));
    }

    @Test
    public void formattingButtonsApplyToTheTouchedEditor() {
        login("premium@example.com", "premium123");
        drawer(R.id.nav_my_market);
        await(MA_More_Fragment.class, "Monthly contact lenses").getView().findViewById(R.id.fl_bt_add).performClick();
        View form = await(PA_Fragment.class, "Upload").getView();
        RichEditor des = form.findViewById(R.id.pad_tv_des), spec = form.findViewById(R.id.pad_tv_speci);
        // The browser engine reports that each editor has loaded its page.
        for (RichEditor editor : new RichEditor[]{des, spec}) {
            // Tells each editor its page has loaded, which the formatting calls wait for.
            shadowOf(editor).getWebViewClient().onPageFinished(editor, shadowOf(editor).getLastLoadedUrl());
        }
        long t = SystemClock.uptimeMillis();
        // A touch down is enough to make this editor the one the toolbar acts on.
        des.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        form.findViewById(R.id.action_bold).performClick();
        assertEquals("javascript:RE.setBold();", shadowOf(des).getLastEvaluatedJavascript());
        spec.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        form.findViewById(R.id.action_insert_numbers).performClick();
        assertEquals("javascript:RE.setNumbers();", shadowOf(spec).getLastEvaluatedJavascript());
        // The numbers command went only to the specification; the description's last script is
        // still bold.
        assertEquals("javascript:RE.setBold();", shadowOf(des).getLastEvaluatedJavascript());
    }

    @Test
    public void editAndRemoveOwnProducts() throws Exception {
        login("premium@example.com", "premium123");
        drawer(R.id.nav_my_market);
        Fragment mine = await(MA_More_Fragment.class, "Anti-glare lens 1.56");
        tap((RecyclerView) mine.getView().findViewById(R.id.mp_recycler_view), 0);
        // In the own-products dialog the negative button edits the product.
        choose(DialogInterface.BUTTON_NEGATIVE); // Edit
        View form = await(PA_Fragment.class, "Anti-glare lens 1.56").getView();
        Spinner category = form.findViewById(R.id.pad_sp_category);
        // The form fills the spinner and then selects the product's category, position 1,
        // "Lenses".
        AppHost.runUntil(() -> category.getSelectedItemPosition() == 1, 5000);
        // When editing, the upload button reads "Save".
        assertEquals("Save", ((TextView) form.findViewById(R.id.pad_bt_upload)).getText().toString());
        assertEquals("Lenses", ((TextView) category.getSelectedView().findViewById(R.id.sp_name)).getText().toString());
        assertEquals("<p>Hard-coated <b>anti-glare</b> single-vision lens for everyday wear.</p>",
                ((RichEditor) form.findViewById(R.id.pad_tv_des)).getHtml());
        ((EditText) form.findViewById(R.id.pad_tv_title)).setText("Anti-glare lens 1.60 + 10% off");
        // Saving while "Products" is missing must fail and close the loading dialog; the second
        // save succeeds.
        assertTrue(closesOnFailure("Products", () -> form.findViewById(R.id.pad_bt_upload).performClick()));
        assertEquals("Success.", toast(() -> form.findViewById(R.id.pad_bt_upload).performClick()));
        mine = await(MA_More_Fragment.class, "Anti-glare lens 1.60 + 10% off");

        tap((RecyclerView) mine.getView().findViewById(R.id.mp_recycler_view), 0);
        // The first removal fails with the store missing; after a one-second pause the second tap
        // removes it.
        assertTrue(closesOnFailure("Products", () -> choose(DialogInterface.BUTTON_POSITIVE))); // Remove
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a moment since the last tap, not a double tap
        tap((RecyclerView) mine.getView().findViewById(R.id.mp_recycler_view), 0);
        choose(DialogInterface.BUTTON_POSITIVE);
        Fragment after = mine;
        AppHost.runUntil(() -> !AppHost.visibleTexts(after.getView()).contains("Anti-glare lens 1.60 + 10% off"), 5000);
        // Each remaining row gives its title and then its company name, so a company with two
        // products appears twice.
        assertEquals(Arrays.asList("Titanium rimless frame", "Rao Precision Lenses", "Monthly contact lenses", "Rao Precision Lenses"),
                AppHost.visibleTexts(mine.getView().findViewById(R.id.mp_recycler_view)));
    }

    @Test
    public void productWithdrawnMeanwhileAsksToTryAgain() throws Exception {
        login("premium@example.com", "premium123");
        drawer(R.id.nav_my_market);
        Fragment mine = await(MA_More_Fragment.class, "Anti-glare lens 1.56");
        // Deleted through the service after the list was shown, so the app still shows the
        // product.
        post("User_Product_Delete", "ProductId=1&UserId=5"); // from the seller's other device
        tap((RecyclerView) mine.getView().findViewById(R.id.mp_recycler_view), 0);
        // Removing a product the service no longer has gives the retry message.
        assertEquals("Please try again.", toast(() -> choose(DialogInterface.BUTTON_POSITIVE)));

        drawer(R.id.nav_about_market);
        tap((RecyclerView) await(Market_Fragment.class, "Lenses").getView().findViewById(R.id.recycle_view), 0);
        tap((RecyclerView) await(MA_More_Fragment.class, "Blue-cut lens 1.61").getView().findViewById(R.id.mp_recycler_view), 0);
        View detail = await(PD_Fragment.class, "Iyer Optics Pvt Ltd").getView();
        // Withdrawn while its detail page is open, so the enquiry finds no product.
        post("User_Product_Delete", "ProductId=2&UserId=4");
        assertEquals("Please try again.", toast(() -> detail.findViewById(R.id.pd_btn_inq).performClick()));
    }

    /** Whether the loading dialog closes when the service fails on the action's call (its store gone meanwhile). */
    private boolean closesOnFailure(String store, Runnable action) throws Exception {
        // Removing the store makes the service fail the action's call; kept is put back afterwards
        // for the rest of the test.
        Object kept = host.server.data.remove(store);
        // Error count before the action, so only failures caused by it count.
        int errors = errors();
        action.run();
        // Waits for a new error line and for the loading dialog to close, or five seconds.
        AppHost.runUntil(() -> errors() > errors && !AppHost.loading(), 5000);
        host.server.data.put(store, kept);
        // Checked again, because runUntil also returns when the time runs out.
        return errors() > errors && !AppHost.loading();
    }

    private int errors() {
        // Counts the service log lines that start with "Error:".
        return (int) host.server.log.stream().filter(l -> l.startsWith("Error:")).count();
    }

    /** Clicks a button of the dialog on top. */
    private void choose(int which) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Gives the button's handler and the calls it starts time to run.
        AppHost.runUntil(() -> false, 50);
    }

    /** Whether the image view gets a picture while time passes (the image loader delivers in batches). */
    private static boolean loaded(ImageView view) {
        AppHost.runUntil(() -> {
            // Moves the main looper's clock on by 100 ms at each check, so image deliveries
            // scheduled for later come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return view.getDrawable() instanceof BitmapDrawable;
        }, 5000);
        // Checked again, because runUntil also returns when the time runs out.
        return view.getDrawable() instanceof BitmapDrawable;
    }

    private static Bitmap preview(View form) {
        // Throws ClassCastException if the preview holds no bitmap drawable.
        return ((BitmapDrawable) ((ImageView) form.findViewById(R.id.pad_img)).getDrawable()).getBitmap();
    }

    private static void writePng(File file) throws Exception {
        // The target's folder may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 by 30 image; PNG is lossless, so the quality value has no effect.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String html(Fragment page) {
        // The HTML last handed to the page's WebView through loadData.
        return shadowOf((WebView) page.getView().findViewById(R.id.pd_wv_html)).getLastLoadData().data;
    }

    /** The text of the toast the action leads to. */
    private static String toast(Runnable action) {
        // Cleared first, so a toast from an earlier step cannot be returned.
        ShadowToast.reset();
        action.run();
        // Waits for any toast; returns null if none appears within five seconds.
        AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A call to the web service by another of its clients. */
    private String post(String name, String body) throws Exception {
        // The service name is appended to the base URL, such as "User_Product_Delete".
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.baseUrl() + name).openConnection();
        // setDoOutput makes HttpURLConnection send the body as a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes the whole answer one token; an empty answer throws
            // NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }
}
