/*
 * Replaces the parent's load(), so no lookup runs on start. Instead, the hidden search bar is
 * shown, and each press of its button searches by the typed name and feeds the parent's showUsers.
 */
package com.sysatia.user;

import android.view.View;
import android.widget.EditText;

import com.sysatia.doctortrivia.R;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnSearchDataByUserNameListener;

import java.util.ArrayList;

/**
 * The users list of ListUsersActivity, filled by a search by user name.
 */
public class SearchUserActivity extends ListUsersActivity {

    @Override
    protected void load() {
        getSupportActionBar().setTitle("Buscar usuario");
        findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
        final EditText txtSearch = (EditText) findViewById(R.id.txtSearch);
        findViewById(R.id.btSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = txtSearch.getText().toString();
                // Empty text shows an alert and sends no request; the text is not trimmed, so a
                // lone space is still searched.
                if (userName.isEmpty()) {
                    showAlertDialog("Error", "Escribe el nombre del usuario que buscas");
                    return;
                }
                showIndeterminateDialog("Buscando", "Por favor, espere...");
                // Each press replaces the parent's progress dialog, and a null from onFailed
                // becomes the parent's generic error.
                User.searchByUserName(getApplicationContext(), userName, new OnSearchDataByUserNameListener() {
                    @Override
                    public void onDataFound(ArrayList<User> userList) {
                        showUsers(userList);
                    }

                    @Override
                    public void onFailed(String error) {
                        showUsers(null);
                    }
                });
            }
        });
    }
}
