/*
 * Handles an online detail search for SplashGuildView, acting only when state is 200. A result
 * code of 200 opens the detail result, -200 falls back to openCizuResult for
 * view.keyFromDistribute, and anything else is ignored.
 */
package com.kk.dict.view;

class SplashGuildResultListener
    implements com.kk.dict.utils.OnlineSearcher.OnSearchDetailListener
{

    @Override
    public void onSearchDetail(int state, com.kk.dict.utils.OnlineSearcher.SearchDetailResult result)
    {
        if(state == 200)
        {
            if(result.code == 200)
                view.openSearchDetailResult(result);
            else
            if(result.code == -200)
                view.openCizuResult(view.keyFromDistribute);
        }
    }

    final SplashGuildView view;

    SplashGuildResultListener(SplashGuildView view)
    {
        this.view = view;
    }
}
