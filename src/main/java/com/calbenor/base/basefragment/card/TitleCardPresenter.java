/*
 * Fills the card's title text with the bound model's template type, or with fixed placeholder text
 * when the model is null.
 */
package com.calbenor.base.basefragment.card;

import com.calbenor.base.R;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.util.ViewUtils;

public class TitleCardPresenter extends BasePresenter {
    @Override
    protected void onBindModel(EntityWrapper model) {
        String title = model==null?"mode = null":"template = " + model.getTemplateType();
        ViewUtils.setTextById(getView(), R.id.title, title);
    }
}
