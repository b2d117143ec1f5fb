/*
 * Shows a full-screen dialog with a searchable five-column grid of icon drawables, from which the
 * user picks one. When the view is created, the views, an empty list and a single-thread executor
 * are set up. A background task then finds drawables by reflection, loads them, and posts back to
 * the main thread to add them to that list and refresh the adapter. Typing narrows the grid by
 * name, and clearing the text restores the full list. Picking an icon hands it to the listener set
 * through ClickIt and closes the dialog.
 */
package com.minelix.two.factor.generate.secure.code.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.holderAdapter.TokenImageAdapter;
import com.minelix.two.factor.generate.secure.code.models.ImageModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLogoDialog extends DialogFragment {
    TextView txtClose;
    ImageView img_clear_txt;
    RecyclerView rv_image_icon;
    EditText search_text;
    TokenImageAdapter edit_Images_Adapter;
    RecyclerOnclick recyclerOnclick;
    ArrayList<ImageModel> fields_array_list;

    ExecutorService executor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen icon dialog theme before any view is built.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogIcon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottomsheet_icon_layout, container, false);
        findView(view);
        // findView must run first because it creates the executor and the list. The icons are
        // loaded on that single background thread, then added on the main thread to the list the
        // adapter receives in initData. The thread ends once the load is done.
        executor.execute(this::imgGetDrawable);
        // shutdown still lets the queued load run to completion but rejects any new task, so this
        // executor serves this one load only.
        executor.shutdown();
        // This runs on the main thread before onCreateView returns. The load's posted block also
        // runs on the main thread, so it cannot run before the adapter below exists.
        initData();
        return view;
    }

    private void initData() {
        rv_image_icon.setHasFixedSize(true);
        rv_image_icon.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        edit_Images_Adapter = new TokenImageAdapter(getActivity(), fields_array_list);
        rv_image_icon.setAdapter(edit_Images_Adapter);

        // A tap is ignored, and the dialog stays open, when the model is null or no listener has
        // been registered through ClickIt.
        edit_Images_Adapter.ClickIt(new TokenImageAdapter.RecyclerOnclick() {
            @Override
            public void ClickGuide(ImageModel imageModel) {
                if (imageModel != null) {
                    if (recyclerOnclick != null) {
                        recyclerOnclick.ClickGuide(imageModel);
                        search_text.setText("");
                        dismiss();
                    }
                }
            }
        });


        search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any non-empty text filters the grid and shows the clear button.
                if (s != null && !s.equals("") && s.length() > 0) {
                    filter_txt(s.toString());
                    img_clear_txt.setVisibility(View.VISIBLE);
                } else {
                    // Empty text takes this path. That includes the setText("") calls made by the
                    // clear button, the close button and a selection. It hides the clear button
                    // and keyboard, then shows the unfiltered list again.
                    img_clear_txt.setVisibility(View.GONE);
                    search_text.clearFocus();

                    InputMethodManager imm = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_text.getWindowToken(), 0);

                    edit_Images_Adapter.filterList(fields_array_list);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Clearing the text goes through onTextChanged, which handles the reset.
        img_clear_txt.setOnClickListener(v -> search_text.setText(""));
        txtClose.setOnClickListener(v -> {
            search_text.setText("");
            dismiss();
        });
    }

    private void findView(View view) {
        executor = Executors.newSingleThreadExecutor();
        fields_array_list = new ArrayList<>();
        rv_image_icon = view.findViewById(R.id.rv_image_icon);
        search_text = view.findViewById(R.id.search_text);
        img_clear_txt = view.findViewById(R.id.clear_text);
        txtClose = view.findViewById(R.id.close);
    }

    // Collects every drawable resource whose name starts with "imageicon_"
    public void imgGetDrawable() {
        ArrayList<ImageModel> icons = new ArrayList<>();
        // Reads the public static fields of the generated drawable class. Each field holds one
        // drawable's int resource id.
        Field[] fields = R.drawable.class.getFields();
        for (Field field : fields) {
            try {
                // Compares the first ten characters, so "imageicon_star" matches. A name shorter
                // than ten characters makes subSequence throw, and the catch below skips that
                // field.
                if (field.getName().subSequence(0, 10).equals("imageicon_"))
                {
                    ImageModel imageModel = new ImageModel();
                    imageModel.setImageName(field.getName());
                    // getInt(null) reads the static field's value, which is the resource id passed
                    // to getDrawable.
                    imageModel.setDrawable(getResources().getDrawable(field.getInt(null)));
                    icons.add(imageModel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Hands the results to the main thread, so only that thread touches the shared list and
        // the adapter.
        rv_image_icon.post(() -> {
            fields_array_list.addAll(icons);
            edit_Images_Adapter.notifyDataSetChanged();
        });
    }

    /**
     * Matches are case-insensitive substrings of the full resource name. For example, "Star"
     * matches "imageicon_star", and "icon" matches every loaded name because of the shared prefix.
     * If the list is still empty, the adapter is left unchanged.
     */
    public void filter_txt(String query) {
        ArrayList<ImageModel> filter_array_list = new ArrayList<>();
        if (fields_array_list != null && !fields_array_list.isEmpty()) {
            try {
                for (ImageModel model : fields_array_list) {
                    if (model.getImageName().toLowerCase().contains(query.toLowerCase()))
                        filter_array_list.add(model);
                }

                if (filter_array_list.isEmpty()) {

                    edit_Images_Adapter.filterList(filter_array_list);

                } else {

                    edit_Images_Adapter.filterList(filter_array_list);
                }



            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the host window's secure flag while the dialog is in the foreground.
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the secure flag on the host window when the dialog pauses.
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    public interface RecyclerOnclick {
        void ClickGuide(ImageModel imageModel);
    }


    /**
     * Keeps a single listener, and a later call replaces the earlier one.
     */
    public void ClickIt(RecyclerOnclick recyclerOnclick) {
        this.recyclerOnclick = recyclerOnclick;
    }

}
