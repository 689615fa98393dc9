/*
 * Hosts a web login page in an AgentWeb view that fills the rl_content layout, with a back arrow
 * that closes the screen. onCreate builds the web view through initAgentWeb, which loads the
 * address from buildLoginUrl and then registers a JsBridge under the name "supportJs" for page
 * scripts. The pause, resume and destroy callbacks and key presses are all forwarded to the
 * AgentWeb instance, so agentWeb must be set in onCreate before any of them run.
 */
package cc.com.ixdetix.duiaauthlogin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;

import cc.com.ixdetix.R;

public class WebLoginActivity extends AppCompatActivity {

    private RelativeLayout contentLayout;
    AgentWeb agentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_login);
        contentLayout=(RelativeLayout)findViewById(R.id.rl_content);
        ImageView back= (ImageView)findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               WebLoginActivity.this.finish();
            }
        });
        initAgentWeb();

    }


    public  void initAgentWeb(){
        // The -1, -1 layout params are MATCH_PARENT in both directions, so the web view fills
        // contentLayout; the page load starts as soon as go() is called.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(contentLayout, new RelativeLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .defaultProgressBarColor()
                .setSecurityType(AgentWeb.SecurityType.strict)
                .closeWebViewClientHelper()
                .createAgentWeb()
                .ready()
                .go(buildLoginUrl());
        // The bridge is added after the load has started; it holds this activity so page scripts
        // can call back into it.
        agentWeb.getJsInterfaceHolder().addJavaObject("supportJs", new JsBridge(this));

    }


    @Override
    public void onPause() {
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }

    @Override
    public void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the first chance to consume the key; only when it reports the key
        // unhandled does the activity's default handling run.
        if(agentWeb.handleKeyEvent(keyCode,event)){
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
    @NonNull
    public String buildLoginUrl() {
        // The request object is turned into JSON with Gson and encrypted by CryptoUtils, and the
        // ciphertext is sent as the secret query parameter next to appKey, giving
        // loginUrl?appKey=...&secret=<ciphertext>.
        JsRequest param = new JsRequest("YOUR_SECRET_KEY",
                "function", "getUserInfo");
        Gson gson = new Gson();
        String json = gson.toJson(param);
        String secret = CryptoUtils.encrypt(json, "YOUR_SECRET_KEY");
        String target = UrlConfig.getLoginUrl() + "?" + "appKey=" + "YOUR_APP_KEY"
                + "&secret=" + secret;
        return target;
    }

}
