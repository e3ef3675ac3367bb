/*
 * Lets the user pick cuisine and category tags from lists passed in the launching intent, filter
 * them by search text, and return the chosen ones. CategoryAdapter keeps the selection and reports
 * each change through onSelectionCountChanged, which shows or hides the selected-count chip.
 * Tapping the chip flips between all tags and selected tags only, and searchCollapsed records
 * which mode is active. Done packs the adapter's selected tags into a "tags" bundle and finishes
 * with RESULT_OK. Up navigation acts like back and finishes without setting a result.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.common.model.Tag;
import com.ellaren.cameraeatsfirst.dashboard.camera.CategoryAdapter;

import java.util.ArrayList;

public class CategoriesActivity extends AppCompatActivity implements CategoryAdapter.SelectionListener {


    RecyclerView recyclerView;
    EditText searchQuery;
    Button doneButton;
    TextView selectedCountText;
    View selectedView;
    View searchButton;
    View searchQueryView;

    CategoryAdapter adapter;

    /**
     * True while only selected tags are shown and the search row is hidden. It returns to false
     * when the chip is toggled back or the selection count reaches zero.
     */
    private boolean searchCollapsed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_categories);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitle("Cuisine & Category");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.categories_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        searchButton = findViewById(R.id.categories_search);
        searchQuery = findViewById(R.id.categories_search_query);
        selectedCountText = findViewById(R.id.categories_selected_count);
        selectedView = findViewById(R.id.categories_selected_view);
        searchQueryView = findViewById(R.id.category_search_query_view);

        selectedView.setVisibility(View.GONE);
        setTitle("");

        if (adapter == null) {
            // The launcher must supply a "tags" bundle holding both the "tags" and "selectedTags"
            // lists, and selectedTags must be non-null because its size is read below.
            ArrayList<Tag> tags = (ArrayList<Tag>) getIntent().getBundleExtra("tags").getSerializable("tags");
            ArrayList<Tag> selectedTags = (ArrayList<Tag>) getIntent().getBundleExtra("tags").getSerializable("selectedTags");

            adapter = new CategoryAdapter(tags);
            adapter.setSelectedTags(selectedTags);
            adapter.setSelectionListener(this);
            // Seeds the chip from the preselected list, so with 3 tags preselected the chip is
            // visible and reads "3" on first display.
            onSelectionCountChanged(selectedTags.size());
        }
        recyclerView.setAdapter(adapter);

        doneButton = findViewById(R.id.categories_btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter's current selection is returned inside a bundle under "tags",
                // matching how the input lists arrive.
                ArrayList<Tag> selectedTags = adapter.getSelectedTags();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("tags", selectedTags);
                intent.putExtra("tags", bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Every edit refilters the adapter, including an edit that clears the text.
        searchQuery.addTextChangedListener(new SearchTextWatcher());

        bindSelectedToggle();
        bindSearchButton();

    }

    private void bindSearchButton() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only moves focus to the search row; filtering is driven by the text watcher.
                searchQueryView.requestFocus();
            }
        });
    }

    // Toggles between showing only the selected tags and showing all tags
    private void bindSelectedToggle() {
        selectedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // black_round_bg marks selected-only mode and black_inactive_bg marks all-tags
                // mode. Below API 16 the older setBackgroundDrawable is used because setBackground
                // was added in 16.
                if (!searchCollapsed) {
                    searchQueryView.setVisibility(View.GONE);
                    adapter.showSelectedTags();
                    if (Build.VERSION.SDK_INT < 16) {
                        selectedView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.black_round_bg));
                    } else {
                        selectedView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.black_round_bg));
                    }
                    searchCollapsed = true;

                } else {
                    searchQueryView.setVisibility(View.VISIBLE);
                    adapter.showAllTags();
                    if (Build.VERSION.SDK_INT < 16) {
                        selectedView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.black_inactive_bg));
                    } else {
                        selectedView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.black_inactive_bg));
                    }
                    searchCollapsed = false;
                }

            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onSelectionCountChanged(int count) {
        // At a count of zero, the chip hides and the search row, chip background and flag return
        // to all-tags mode. The adapter is not called here.
        if (count > 0) {
            selectedView.setVisibility(View.VISIBLE);
            selectedCountText.setText(((Integer) count).toString());
        } else {
            selectedView.setVisibility(View.GONE);
            searchQueryView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT < 16) {
                selectedView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.black_inactive_bg));
            } else {
                selectedView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.black_inactive_bg));
            }
            searchCollapsed = false;
        }
    }

    /**
     * Only afterTextChanged acts: it passes the field's full current text to the adapter's filter.
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            adapter.getFilter().filter(searchQuery.getText());
        }
    }

    @Override
    protected void onResume() {

        // Hides the soft keyboard through the list's window token, so the screen does not open
        // with the keyboard up.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
        super.onResume();
    }
}
