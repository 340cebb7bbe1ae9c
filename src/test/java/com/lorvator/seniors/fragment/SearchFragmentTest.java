/*
 * Checks that the search filter's "show me" choice narrows the results. Of three members, the
 * viewer sees the other two, one man and one woman. The test opens the filter drawer and unticks
 * "Man" in the choice dialog, then confirms both the dialog and the drawer. Only the woman should
 * remain.
 */
package com.lorvator.seniors.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lorvator.seniors.R;
import com.lorvator.seniors.activity.MainActivity;
import com.lorvator.seniors.entitiy.SearchInfo;
import com.zentafen.library.view.GeneralRefreshView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** J14: the search results, narrowed by the filter drawer. */
public class SearchFragmentTest extends TabServerTest {

    @Test
    public void showMeFilterNarrowsResults() {
        member("Arthur", MAN);
        String woman = member("Beatrice", WOMAN);
        member("Charles", MAN);
        MainActivity main = logIn(email("Arthur"), PASSWORD);
        selectTab(main, 1);
        View page = fragment(main, SearchFragment.class).getView();
        GeneralRefreshView results = page.findViewById(R.id.general_refresh_content_view);
        // The viewer is left out of the results, so two of the three members show.
        waitFor("both members", () -> results(results).size() == 2);

        tap(main, page.findViewById(R.id.header_layout_right_operate_view));
        tap(main, page.findViewById(R.id.search_filter_item_show_me_view));
        // The choice dialog is a child of SearchFragment, found by its tag "dataSelectDialog".
        DialogFragment dialog = (DialogFragment) fragment(main, SearchFragment.class).getChildFragmentManager().findFragmentByTag("dataSelectDialog");
        // Clicking "Man" toggles it off, leaving only women.
        find(dialog.getView(), CheckBox.class, "Man").performClick();
        tap(main, dialog.getView().findViewById(R.id.dialog_data_select_confirm_bt));
        // The drawer's confirm applies the filter; the dialog's confirm alone does not end the
        // flow.
        tap(main, page.findViewById(R.id.search_filter_item_confirm_bt));

        waitFor("women only", () -> results(results).size() == 1);
        assertEquals(woman, results(results).get(0));
    }

    /**
     * Returns the result ids in adapter order, so get(0) is the first result shown.
     */
    private static List<String> results(GeneralRefreshView view) {
        List<String> ids = new ArrayList<>();
        for (Object info : view.getBaseAdapter().getObjects()) {
            ids.add(((SearchInfo) info).getUserId());
        }
        return ids;
    }
}
