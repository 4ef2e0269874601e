/*
 * Help screen for one of three games, chosen by the "gameType" extra. The bar color, title and
 * body text all come from that game's resources. Its layout is placed inside the bar's content
 * area.
 */
package xiao.com.speechgame.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import xiao.com.speechgame.R;

public class ExplainActivity extends BarActivity implements View.OnClickListener {
    private Context context;

    private void initViews() {
        context = this;

        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(R.drawable.back_selector);
        rightTv.setVisibility(View.INVISIBLE);

        // A missing extra counts as 1, giving the speel resources; 2 picks the recognition ones
        // and 3 the listen ones. Any other value matches no branch, so the bar, title and body
        // keep what the layout gives them.
        int gameType = getIntent().getIntExtra("gameType", 1);
        if (gameType == 1) {
            barLayout.setBackgroundResource(R.color.speel_bar);
            titleTv.setText(getString(R.string.speel_title));
            TextView contentTv = (TextView)findViewById(R.id.content);
            contentTv.setText(getResources().getString(R.string.speel_explain));
        } else if (gameType == 2) {
            barLayout.setBackgroundResource(R.color.recognition_bar);
            titleTv.setText(getString(R.string.recognition_title));
            TextView contentTv = (TextView)findViewById(R.id.content);
            contentTv.setText(getResources().getString(R.string.recog_explain));
        } else  if (gameType == 3){
            barLayout.setBackgroundResource(R.color.listen_bar);
            titleTv.setText(getString(R.string.listen_title));
            TextView contentTv = (TextView)findViewById(R.id.content);
            contentTv.setText(getResources().getString(R.string.listen_explain));
        }

        leftImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_img:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through BarActivity's override into layout_content; initViews runs afterwards,
        // because the content TextView exists only once this layout is inflated.
        setContentView(R.layout.explain_layout);
        initViews();
    }

}
