/*
 * Fills list rows from a Vector of EventItem objects, taking each row's time, scale and location
 * text from vEvents by position rather than from the SimpleAdapter data maps. getView recycles
 * rows: a new row gets a ViewHolder stored in its tag, and a recycled row reads that holder back,
 * so the TextView lookups happen once per row view. showToastMsg passes three language variants of
 * a message to Util.selLang and shows the chosen one as a short toast.
 */
package com.velmerix.weatherwidgetkr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ClickableEventListAdapter extends SimpleAdapter {
    private static final String TAG = "ClickableEventListAdapter";

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Row content comes from here by position, while the row count comes from the superclass data
     * list, so this must hold at least as many items as that list.
     */
    private Vector<EventItem> vEvents;

    public ClickableEventListAdapter(Context context,
                    List<? extends Map<String, ?>> data,
                    int resource, String[] from, int[] to, Vector<EventItem> vEvents) {
            super(context, data, resource, from, to);
            mContext = context;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.vEvents = vEvents;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.list_item, null);
           
            holder = new ViewHolder(convertView);
            
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }


        // get event item
        EventItem item = vEvents.get(position);

         
        // date
        TextView time = holder.getTime();
        // Each hyphen becomes a line break, so "a-b" shows as "a" above "b".
        String sTime = item.eventTime.replace("-", "\n");
        time.setText(sTime);
        // Each TextView carries the row position as its tag.
        time.setTag(new Integer(position));
        
        // scale
        TextView scale = holder.getScale();
        scale.setText(item.eventScale);
        scale.setTag(new Integer(position));
        
        // location
        TextView location = holder.getLocation();
        location.setText(item.eventLocation);
        location.setTag(new Integer(position));

        return convertView;
    }

    public void showToastMsg(String strEng, String strChn, String strSch) {          
        String toastMsg = Util.selLang(strEng, strChn, strSch);
        Toast toast = Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT);
        toast.show();
    }
        
    /**
     * Caches the row's three TextViews. Each field is null until its getter first runs
     * findViewById, and later calls return the cached view.
     */
    private class ViewHolder {
        private View mRow;

        private TextView time = null;
        private TextView scale = null;
        private TextView location = null;

        
        public ViewHolder(View row) {
            mRow = row;
        }

        public TextView getTime() {
            if ( time == null) 
                time = (TextView)mRow.findViewById(R.id.time);
            return time;
        }


        public TextView getScale() {
            if ( scale == null) 
                scale = (TextView)mRow.findViewById(R.id.scale);
            return scale;
        }



        public TextView getLocation() {
            if ( location == null) 
                location = (TextView)mRow.findViewById(R.id.location);
            return location;
        }


    }   
    
}
