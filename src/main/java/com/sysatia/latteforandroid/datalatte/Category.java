/*
 * Holds a question category and fetches the category list from the server. getCategories sends its
 * command through Quiz.post and turns the reply's data array into Category objects with readJSON,
 * which Quiz also uses for its nested category. As a Parcelable it writes id and then name, and
 * reads them back in that order.
 */
package com.sysatia.latteforandroid.datalatte;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sysatia.latteforandroid.R;
import com.sysatia.latteforandroid.interfaces.OnCategoryListReceived;
import com.sysatia.latteforandroid.utils.LatteLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A question category; the list comes from the server as [{"success":true,"data":[{"idcategory":1,"name":"..."}]}].
 */
public class Category implements Parcelable {

    private int id;
    private String name;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * A missing "idcategory" or "name" throws JSONException to the caller.
     */
    static Category readJSON(JSONObject o) throws JSONException {
        return new Category(o.getInt("idcategory"), o.getString("name"));
    }

    /**
     * Both callbacks run on an OkHttp worker thread, so the listener must switch to the UI thread
     * before touching views.
     */
    public static void getCategories(Context context, final OnCategoryListReceived listener) {
        Quiz.post(context, context.getResources().getString(R.string.get_categories), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.onFailed(e.getMessage());
                LatteLog.errorMessage("IOException on getCategories: " + e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String resp = response.body().string();
                try {
                    // Only the first element of the outer array is read, and "success" is not
                    // checked. An empty data array yields an empty list, while an error in any
                    // single item fails the whole list.
                    JSONArray data = new JSONArray(resp).getJSONObject(0).getJSONArray("data");
                    ArrayList<Category> categories = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) categories.add(readJSON(data.getJSONObject(i)));
                    listener.onReceived(categories);
                } catch (JSONException e) {
                    LatteLog.errorMessage("JSONException on getCategories: " + e.getMessage());
                    listener.onFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * Must read the fields in the same order that writeToParcel writes them.
     */
    protected Category(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    /**
     * Needed by getParcelable and readParcelable, which is how Quiz restores its category.
     */
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
