/*
 * Binds a list of users to ranking rows showing name, level, profile picture, a rank number and
 * one statistic chosen by the StatisticsType given at construction. Rows are recycled through a
 * Fila holder kept in each view's tag, so child views are looked up only when a row is first
 * inflated. Pictures load through Picasso from the user's URL, a Facebook Graph picture or a
 * bundled default image.
 */
package com.sysatia.doctortrivia.statistics;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysatia.doctortrivia.R;
import com.sysatia.latteforandroid.datalatte.StatisticsType;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.utils.LatteLog;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StatisticsAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<User> arrayItems;
    private StatisticsType type;

    //Con un array list
    public StatisticsAdapter(Activity activity, ArrayList<User> listaItems,  StatisticsType type) {
        super();
        this.activity = activity;
        // Copies the incoming list, so later changes to the caller's list do not reach the
        // adapter; a null list throws here.
        this.arrayItems = new ArrayList<User>(listaItems);
        this.type = type;
    }

    public int getCount() {
        return arrayItems.size();
    }

    public Object getItem(int position) {
        return arrayItems.get(position);
    }

    public long getItemId(int position) {
        // Ids are plain row positions, so they change meaning whenever a new list is set.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Reports one view type per item, with a floor of 1 because a list view rejects a count
        // below 1.
        return (arrayItems.size()>=1?arrayItems.size():1);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Fila view;
        LayoutInflater inflator = activity.getLayoutInflater();
        User item = arrayItems.get(position);

        if (convertView==null) {
            convertView = inflator.inflate(R.layout.items_statistics, parent, false);
            view = new Fila();

            //Referencio los elementos
            view.lbUserName = (TextView) convertView.findViewById(R.id.lbUserName);
            view.imgIcon = (CircularImageView) convertView.findViewById(R.id.userPic);
            view.lbUserLevel =(TextView) convertView.findViewById(R.id.lbUserLevel);
            view.lbItemCounter = (TextView) convertView.findViewById(R.id.lbItemCounter);
            view.lbUserIndicator = (TextView) convertView.findViewById(R.id.lbUserIndicator);

            //Almacenamos la vista embebida en la vista principal
            convertView.setTag(view);
        } else {
            view = (Fila) convertView.getTag();
        }

        try{
            view.lbUserName.setText(item.getUserName());
            view.lbUserLevel.setText("Nivel "+String.valueOf(item.getLevel()));

            //Implementación de la imagen:
            if(item.getPicURL() != null){
                // Picture choice: a non-null but empty URL gives the default image; a null URL
                // falls back to the Facebook ID, so ID "123" loads the Graph picture for 123,
                // while an empty or null ID gives the default.
                if(item.getPicURL().length()==0)
                    Picasso.with(activity).load(R.drawable.default_user).into(view.imgIcon);
                else
                    Picasso.with(activity).load(item.getPicURL()).into(view.imgIcon);
            }else if(item.getFacebookID() != null){
                if(item.getFacebookID().length() > 0 )
                    Picasso.with(activity).load("https://graph.facebook.com/"+item.getFacebookID()+"/picture?type=large").into(view.imgIcon);
                else
                    Picasso.with(activity).load(R.drawable.default_user).into(view.imgIcon);
            }else{
                Picasso.with(activity).load(R.drawable.default_user).into(view.imgIcon);
            }

            // XP, POINTS and VICTORIES each fill the indicator label from their own field of the
            // user.
            if(StatisticsType.XP == type)
                view.lbUserIndicator.setText(String.valueOf(item.getXp()));
            else if(StatisticsType.POINTS == type)
                view.lbUserIndicator.setText(String.valueOf(item.getPoints()));
            else if(StatisticsType.VICTORIES == type)
                view.lbUserIndicator.setText(String.valueOf(item.getVictories()));

            // Positions are zero-based, so the first row shows rank 1.
            view.lbItemCounter.setText(String.valueOf(position+1));

        }catch (Exception e){
            // Any failure while filling the row is logged, and the row is still returned with
            // whatever was set before the failure.
            LatteLog.errorMessage("MainMenuAdapterError: "+e.getMessage());
        }
        return convertView;
    }

    /**
     * Holds the child views of one inflated row so that recycled rows skip findViewById.
     */
    public static class Fila {
        TextView lbUserName;
        TextView lbUserLevel;
        CircularImageView imgIcon;
        TextView lbItemCounter;
        TextView lbUserIndicator;
    }
}
