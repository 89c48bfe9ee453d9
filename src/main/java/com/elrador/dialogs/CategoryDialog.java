/*
 * Shows the album list from the app's album store and reports the tapped row to the target
 * fragment, then closes. onCreate takes the listener from the target fragment, so the caller must
 * set a target fragment that implements CategoryListener before showing the dialog. onCreateView
 * loads the albums, binds them through CategoryAdapter and wires the click handler.
 */
package com.elrador.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sade.frasesamor2.R;
import com.elrador.app.AppController;
import com.elrador.imagenes.online.Album;
import com.elrador.utils.CategoryAdapter;

import java.util.ArrayList;

public class CategoryDialog extends DialogFragment {

    private CategoryListener listener;
    private ArrayList<Album> categories = new ArrayList<Album>();
    ListView categoryList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A target that does not implement CategoryListener fails this cast and is rethrown
            // with a clearer message. A null target passes the cast and leaves the listener null.
            listener = (CategoryListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement DialogClickListener interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().setTitle(getString(R.string.categorias));
        View rootView = inflater.inflate(R.layout.dialog_categorias, null, false);
        // Replaces the empty initial list with the albums returned by the store. The result must
        // be an ArrayList or the cast throws.
        categories = (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadPostales();
        categoryList = rootView.findViewById(R.id.listaCategorias);
        categoryList.setAdapter(new CategoryAdapter(getActivity(), categories));
        categoryList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The value sent back comes from the row view's tag, not from
                // categories.get(position). Each row's tag must be a String or this cast throws.
                String selectedItem = (String) view.getTag();
                listener.onCategorySelected(selectedItem);
                // The listener is called before dismiss, so the callback still runs while the
                // fragment is attached.
                dismiss();
            }
        });
        return rootView;
    }

    public interface CategoryListener {
        void onCategorySelected(String category);
    }
}
