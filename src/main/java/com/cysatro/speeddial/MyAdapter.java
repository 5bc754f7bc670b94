package com.cysatro.speeddial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each Component in a row of the given layout: its title (the number type) above its
 * subtitle (the number).
 */
public class MyAdapter extends ArrayAdapter<Component> {

    private final int layout;

    public MyAdapter(Context context, int layout, List<Component> components)
    {
        super(context, layout, components);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        Component component = getItem(position);
        ((TextView) row.findViewById(R.id.title)).setText(component.getTitle());
        ((TextView) row.findViewById(R.id.subtitle)).setText(component.getSubtitle());
        return row;
    }
}
