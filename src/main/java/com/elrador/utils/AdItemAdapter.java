package com.elrador.utils;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sade.frasesamor2.R;

import java.util.List;

/**
 * One SelectableTextHolder card per text of the "lista" argument. Tapping a card selects it and
 * unselects the card selected before, so one card at most shows its buttons.
 */
public class AdItemAdapter extends RecyclerView.Adapter<SelectableTextHolder> {

    private List<String> items;
    private Activity activity;
    private SelectableTextHolder selectedHolder;

    public AdItemAdapter(Activity activity, Bundle args) {
        this.activity = activity;
        this.items = (List<String>) args.getSerializable("lista");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SelectableTextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.tarjeta_texto, parent, false);
        final SelectableTextHolder holder = new SelectableTextHolder(v, activity);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.selected) {
                    holder.setUnselected();
                    selectedHolder = null;
                } else {
                    if (selectedHolder != null) {
                        selectedHolder.setUnselected();
                    }
                    holder.setSelected();
                    selectedHolder = holder;
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SelectableTextHolder holder, int position) {
        // A recycled card comes back unselected, since it now shows another text.
        if (holder == selectedHolder) {
            selectedHolder = null;
        }
        holder.setUnselected();
        holder.textView.setText(items.get(position));
    }
}
