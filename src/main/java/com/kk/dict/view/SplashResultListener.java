/*
 * Handles an online detail search for SplashView, acting only when state is 200. A result code of
 * 200 opens the detail result, -200 falls back to startCizuResult for view.keyFromDistribute, and
 * anything else is ignored.
 */
package com.kk.dict.view;

class SplashResultListener
    implements com.kk.dict.utils.OnlineSearcher.OnSearchDetailListener
{

    @Override
    public void onSearchDetail(int state, com.kk.dict.utils.OnlineSearcher.SearchDetailResult result)
    {
        if(state == 200)
        {
            if(result.code == 200)
                view.startSearchResultDetail(result);
            else
            if(result.code == -200)
                view.startCizuResult(view.keyFromDistribute);
        }
    }

    final SplashView view;

    SplashResultListener(SplashView view)
    {
        this.view = view;
    }
}
