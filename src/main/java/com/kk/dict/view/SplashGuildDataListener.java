/*
 * Sends a phrase lookup result to the matching SplashGuildView screen. Only message 3011 is
 * handled, and its data is cast to CizuInfo; every other code is logged. If the text is empty,
 * requestCizu runs for view.keyFromDistribute when the network is up. Otherwise the zhujie field
 * decides which detail screen opens.
 */
package com.kk.dict.view;

import android.text.TextUtils;

import com.kk.dict.request.DataRequester;
import com.kk.dict.request.ciku.CizuData.CizuInfo;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;

class SplashGuildDataListener
    implements DataRequester.OnDataListener
{

    @Override
    public void onData(int what, Object data)
    {
        switch(what)
        {
        case 3011:
            {
                CizuInfo info = (CizuInfo)data;
                if(TextUtils.isEmpty(info.text))
                {
                    // When the text is empty and there is no network, nothing starts and the
                    // result is dropped.
                    if(NetworkUtils.isNetworkAvailable(view.context))
                        view.requestCizu(view.keyFromDistribute);
                    break;
                }
                if(TextUtils.isEmpty(info.zhujie))
                {
                    // When zhujie is empty, isLegacyOnlineReady chooses between openCizuDetail and
                    // openCizuOnlineDetail. A filled zhujie always goes to openCizuDetail.
                    if(view.isLegacyOnlineReady())
                        view.openCizuDetail(info);
                    else
                        view.openCizuOnlineDetail(info);
                } else
                {
                    view.openCizuDetail(info);
                }
                break;
            }
        default:
            LogUtils.logError(what);
            break;
        }
    }

    final SplashGuildView view;

    SplashGuildDataListener(SplashGuildView view)
    {
        this.view = view;
    }
}
