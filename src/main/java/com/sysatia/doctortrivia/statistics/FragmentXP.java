/*
 * Shows users ranked by experience points and opens a user's profile when a row is tapped. loadXP
 * asks the statistics service for the XP ranking. On each reply it builds a fresh
 * StatisticsAdapter on the UI thread. It runs when the view is created and again each time the
 * fragment becomes visible. The user passed to the host activity under "user" is handed to the
 * profile as currentUser, and a profile result code of 200 closes the host activity.
 */
package com.sysatia.doctortrivia.statistics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sysatia.doctortrivia.R;
import com.sysatia.latteforandroid.datalatte.Statistics;
import com.sysatia.latteforandroid.datalatte.StatisticsType;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnStatisticsResponseListener;
import com.sysatia.user.ProfileActivity;

import java.util.ArrayList;

public class FragmentXP extends Fragment {

    private StatisticsAdapter adapter;
    private ListView listSXP;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_xp, null);
        listSXP = (ListView) v.findViewById(R.id.listSXP);
        // Requires the host activity's intent to carry extras with a "user" parcelable; it is read
        // once here and captured by the click listener for every later tap.
        final User currentUser = getActivity().getIntent().getExtras().getParcelable("user");
        listSXP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // StatisticsAdapter returns User objects from getItem, so the tapped row's user is
                // read straight from the adapter by position.
                User selectedUser = (User) parent.getAdapter().getItem(position);
                if(selectedUser != null){
                    // Opens the profile in challenge mode with request code 200; onActivityResult
                    // checks only the result code, not this request code.
                    startActivityForResult(new Intent(getActivity(), ProfileActivity.class)
                            .putExtra("user", selectedUser)
                            .putExtra("isChallenge",true)
                            .putExtra("currentUser",currentUser),200);
                }
            }
        });
        loadXP();
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refresh tab data:

        if (isVisibleToUser) {
            // Any exception thrown while starting the load is swallowed, so a tab switch never
            // fails; this load and the one from onCreateView can both run, and whichever reply
            // comes last sets the list.
            try
            {
              loadXP();
            } catch (Exception e)
            { }
        }
    }

    private void loadXP(){
        Statistics.getStatisticsFor(getActivity(), StatisticsType.XP,
                new OnStatisticsResponseListener() {
                    @Override
                    public void onResponse(final ArrayList<User> users) {
                        // The response may arrive off the main thread, so the adapter is swapped
                        // on the UI thread; each response replaces the whole list. A reply for a
                        // screen already left, or for a view not yet made, is dropped.
                        final Activity activity = getActivity();
                        if (activity == null || listSXP == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter = new StatisticsAdapter(activity, users, StatisticsType.XP);
                                listSXP.setAdapter(adapter);
                            }
                        });
                    }

                    @Override
                    public void onFailed(String error) {
                        final Activity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "Hubo un error al procesar la petición", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 200 from the opened profile closes the whole host activity, not just
        // this tab.
        if(resultCode == 200){
            getActivity().finish();
        }
    }
}
