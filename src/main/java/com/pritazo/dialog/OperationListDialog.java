/*
 * Shows a full-screen, untitled dialog where the user picks a string from a list or types one, and
 * the typed text also filters the list. The constructor builds the whole UI, and the caller reads
 * the choice through getSelected. The selected field is the shared state: it starts as the value
 * passed in, follows every edit of the search text and takes an item's text when a row is tapped.
 * Tapping a row, the Done key and the cancel button each dismiss the dialog.
 */
package com.pritazo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.pritazo.R;

import java.util.ArrayList;

public class OperationListDialog extends Dialog implements TextView.OnEditorActionListener{

    private ListView listView;
    private AppCompatEditText searchEdit;
    private ImageButton cancelButton;
    private String selected;
    private ArrayAdapter<String> adapter;

    public OperationListDialog(Context context, ArrayList items, String opSelected) {
        super(context);
        this.selected = opSelected;
        // This must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.operation_list_dialog);
        this.searchEdit = findViewById(R.id.operation_list_dialog_etSearch);
        this.listView = findViewById(R.id.operation_list_dialog_lvOperationList);
        this.cancelButton = findViewById(R.id.operation_list_dialog_ibCancel);


        // A fresh LayoutParams replaces the window's attributes, so the dialog fills the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        adapter = new ArrayAdapter<>(context, R.layout.row_autocomplete_text_view, R.id.row_autocomplete_text_view_tvItem, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // The position refers to the filtered list the adapter currently shows, so the
                // text matches the row that was tapped.
                OperationListDialog.this.selected = listView.getItemAtPosition(position).toString();
                dismiss();
            }
        });

        // This is set before the watcher is added, so the initial text neither filters the list
        // nor rewrites selected.
        searchEdit.setText(selected);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typed text both filters the list and counts as the current selection
                adapter.getFilter().filter(charSequence);
                selected=charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchEdit.setOnEditorActionListener(this);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves selected as it is, so getSelected cannot tell a cancel apart from
                // Done.
                dismiss();
            }
        });
    }

    public String getSelected(){
        return selected;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i== EditorInfo.IME_ACTION_DONE){
            dismiss();
            return true;
        }
        // Other editor actions are not consumed and get the default handling.
        return false;
    }
}
