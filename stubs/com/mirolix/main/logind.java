package com.mirolix.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.mirolix.myactivex.CmdUI;
import com.mirolix.myactivex.KeepAliveService;
import com.mirolix.myactivex.MusicSystem;
import com.mirolix.myactivex.fpad;
import com.mirolix.myactivex.fpadMenu;
import com.mirolix.myactivex.keepTick;
import com.xianyu.jpeg.mud.R;

/**
 * Stand-in for the host app's main screen (not rebuilt here): a page with the menu list and the
 * ext_cmds row that the extension looks up, and the host's calls into the extension.
 */
public class logind extends Activity {

    private LinearLayout mainmenulist;   // fpadMenu reads it by reflection

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        mainmenulist = new LinearLayout(this);
        mainmenulist.setOrientation(LinearLayout.VERTICAL);
        page.addView(mainmenulist);
        View extCmds = new LinearLayout(this);
        extCmds.setId(R.id.ext_cmds);
        page.addView(extCmds);
        setContentView(page);

        fpadMenu.init(this);
        fpad.init(this);
        CmdUI.apply(this);
        keepTick.init();
        KeepAliveService.start(this);
        MusicSystem.enterGame(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MusicSystem.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        MusicSystem.leaveGame(this);
        KeepAliveService.stop(this);
        super.onDestroy();
    }
}
