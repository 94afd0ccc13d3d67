/*
 * Walks a user through a four-step tutorial whose pages come from one of two Content lists, picked
 * by the saved login's user type. onCreate finds the views, fills both lists, then hands the
 * chosen list to a ScreenSlidePagerAdapter. The pager starts hidden: tapping a step label shows it
 * at that step's page and hides the back icon, and hidePager reverses this. Leaving by the back
 * icon or the system back button opens UserProfileActivity unless the launching intent's "type"
 * extra is "start", and then finishes this screen.
 */
package nz.lannerel.lockdown;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nz.lannerel.lockdown.adapters.ScreenSlidePagerAdapter;
import nz.lannerel.lockdown.basic.BaseFragmentActivity;
import nz.lannerel.lockdown.utils.Content;
import nz.lannerel.lockdown.utils.PrefsManager;

/**
 * In warden mode the first label reads "Activate", the send label is hidden and tvActivateRequest
 * is shown in its place.
 */
public class UserTutorialActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ViewPager mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;
    private TextView tvRequest, tvSend, tvLock, tvSafe;
    private LinearLayout bottomSlider;
    private LinearLayout llHelp;
    private PrefsManager mPrefsManager;
    /**
     * Both lists get exactly four entries in makeLists, matching the fixed page count of
     * ScreenSlidePagerAdapter and the page indexes 0 to 3 used in onClick.
     */
    private List<Content> wardenTut = new ArrayList<>();
    private List<Content> userTut = new ArrayList<>();
    private ImageView ivBack;
    private TextView tvActivateRequest;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Must run first in onCreate: setListeners, the user-type check and the adapter all
     * dereference the views and mPrefsManager assigned here.
     */
    private void intialize() {
        mPager = (ViewPager) findViewById(R.id.pager);
        tvRequest = (TextView) findViewById(R.id.tvRequest);
        tvSend = (TextView) findViewById(R.id.tvSend);
        tvLock = (TextView) findViewById(R.id.tvLock);
        tvSafe = (TextView) findViewById(R.id.tvSafe);
        llHelp = (LinearLayout) findViewById(R.id.llHelp);
        bottomSlider = (LinearLayout) findViewById(R.id.bottomSlider);
        tvActivateRequest = (TextView) findViewById(R.id.tvActivateRequest);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        mPrefsManager = new PrefsManager(UserTutorialActivity.this);

    }

    private void setListeners() {
        tvRequest.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        tvLock.setOnClickListener(this);
        tvSafe.setOnClickListener(this);
        tvActivateRequest.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // Order matters: the views and prefs must exist before listeners are set, and makeLists
        // must fill the lists before either one is handed to the pager adapter.
        intialize();
        makeLists();
        ivBack.setOnClickListener(this);
        mPager.setVisibility(View.GONE);
        setListeners();
        // Only a non-null login whose type equals "warden" exactly (case-sensitive) gets the
        // warden pages; a missing login or any other type falls to the user pages.
        if (mPrefsManager.getLoginData() != null && mPrefsManager.getLoginData().getUser_type().equals("warden")) {
            mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), wardenTut);
            tvRequest.setText("Activate");
            tvActivateRequest.setVisibility(View.VISIBLE);
            tvSend.setVisibility(View.GONE);
        } else
            mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), userTut);
        mPager.setAdapter(mPagerAdapter);
    }

    /**
     * Each Content takes command, title, description, message and "by" text, then an icon and a
     * background drawable; 0 for the icon marks a page with no icon image. Page order must match
     * the indexes in onClick.
     */
    private void makeLists() {
        userTut.add(new Content("", getResources().getString(R.string.hold), "", ""
                , "", 0, R.drawable.black_chat));
        userTut.add(new Content("", getResources().getString(R.string.request), getResources().getString(R.string.activate), ""
                , "", R.drawable.tick_white, R.drawable.chat_green));
        userTut.add(new Content("", getResources().getString(R.string.inLockdown), "", ""
                , getResources().getString(R.string.by), R.drawable.lock_logo_white, R.drawable.chat_red));
        userTut.add(new Content("", getResources().getString(R.string.safe), getResources().getString(R.string.claseMessage), ""
                , "", R.drawable.smiley_face, R.drawable.chat_blue));


        wardenTut.add(new Content("", getResources().getString(R.string.holdActivate), "", ""
                , "", 0, R.drawable.black_chat));
        // The warden's second page puts a sample request header, built from the requestby string
        // plus two fixed lines, into the command slot.
        wardenTut.add(new Content(getResources().getString(R.string.requestby) + "\nDana Quill" + "\nroom 13", getResources().getString(R.string.holdActivate), "", ""
                , "", 0, R.drawable.chat_black_center));
        wardenTut.add(new Content(getResources().getString(R.string.holdUnlock), getResources().getString(R.string.inLockdown), getResources().getString(R.string.wardenMessage), ""
                , getResources().getString(R.string.by), R.drawable.lock_logo_white, R.drawable.chat_red));
        wardenTut.add(new Content("", getResources().getString(R.string.safe), getResources().getString(R.string.claseMessage), ""
                , "", R.drawable.smiley_face, R.drawable.chat_blue));
    }

    /**
     * Public so code outside this class can close the pager and bring back the back icon.
     */
    public void hidePager() {
        mPager.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the back icon's space, so the header layout does not shift
     * while a page is shown.
     */
    private void selectPage(int position) {
        ivBack.setVisibility(View.INVISIBLE);
        mPager.setVisibility(View.VISIBLE);
        mPager.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                if (getIntent().getStringExtra("type") == null || !getIntent().getStringExtra("type").equals("start")) {
                    startActivity(new Intent(UserTutorialActivity.this, UserProfileActivity.class));
                }
                finish();
                break;
            case R.id.tvRequest:
                selectPage(0);
                break;
            case R.id.tvSend:
                // Page 1 is reached by tvSend for users and by tvActivateRequest for wardens,
                // since onCreate hides tvSend for wardens and shows tvActivateRequest.
                selectPage(1);
                break;
            case R.id.tvActivateRequest:
                selectPage(1);
                break;
            case R.id.tvLock:
                selectPage(2);
                break;
            case R.id.tvSafe:
                selectPage(3);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same exit rule as the back icon: e.g. an extra "type" of "start" just finishes, while no
        // extra or any other value opens the profile first.
        if (getIntent().getStringExtra("type") == null || !getIntent().getStringExtra("type").equals("start")) {
            startActivity(new Intent(UserTutorialActivity.this, UserProfileActivity.class));
        }
        finish();
    }
}
