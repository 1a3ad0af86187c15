/*
 * Base for screens that put a single fragment, supplied by createContent, into R.id.flContent
 * under a toolbar whose title comes from getScreenTitle. Subclasses provide only those two
 * methods. The up arrow finishes the activity.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;

/**
 * A screen that shows one content fragment under a toolbar with a back arrow and a title; the
 * revision-notes and solution screens.
 */
public abstract class ContentHostActivity extends BaseActivity {

    /** The page shown. */
    protected abstract Fragment createContent();

    /** The toolbar title. */
    protected abstract String getScreenTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_host);
        setupToolbar();
        // Only on first creation: after a recreation the fragment manager restores the existing
        // fragment, and replacing it would throw away its state for a fresh one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.flContent, createContent()).commit();
        }
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getScreenTitle());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void sendInternalPageView() {
    }
}
