/*
 * Builds one tab per Olympiad product from the list that PurchaseManager returns when the screen
 * opens. The product's subscription type chooses each page, and the tab bar takes its titles from
 * the pager.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;

import java.util.List;

/**
 * The Olympiad products, one tab each: the price card with "Buy Now" (OlympiadPayFragment) until the
 * product is bought, then its tests.
 */
public class OlympiadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_olympiad);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        toolbar.setTitle("Olympiad");
        setSupportActionBar(toolbar);
        // The list is read once and stays fixed for the adapter; an empty list gives a pager with
        // no tabs.
        final List<MicroProduct> products = new PurchaseManager().getProductListOlympiad();
        ViewPager pager = (ViewPager) findViewById(R.id.vpOlympiad);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                MicroProduct product = products.get(position);
                // Only subscription type "1" opens the tests, and comparing on the literal also
                // sends a null type to the pay card. The product id is passed as the test feature,
                // so the list asks for that product's tests.
                if ("1".equals(product.getSubscriptionType())) {
                    return TestListFragmentNew.newInstance(Integer.parseInt(QuavodorApplication.getInstance().getCourseId()),
                            "" + product.getProductId(), TestConstants.TEST_CATEGORY.OLYMPIAD_TESTS, null);
                }
                // The pay card receives only the product type.
                return OlympiadPayFragment.newInstance(product.getProductType());
            }

            @Override
            public int getCount() {
                return products.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // These titles reach the tabs through setupWithViewPager.
                return products.get(position).getProductName();
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    @Override
    public void sendInternalPageView() {
    }
}
