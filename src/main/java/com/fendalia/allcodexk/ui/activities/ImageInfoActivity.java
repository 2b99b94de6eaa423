/*
 * Shows the selected group's image. Glide loads it using CodesImageLoader, built from the density
 * parameters, as the model loader for TInfoGroupCode.
 */
package com.fendalia.allcodexk.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.images.CodesImageLoader;
import com.fendalia.allcodexk.structure.TInfoGroupCode;

public class ImageInfoActivity extends SwipedActivity {

  ImageView image;
  public TInfoGroupCode infogroup = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_info);
    image = (ImageView) findViewById(R.id.image);
    setupHomeBtn();
    
    // The group is the application-wide selection set before this activity started. With none set,
    // the title and image are left unchanged.
    infogroup = getSelectGroup();
    CodesImageLoader imageLoader = new CodesImageLoader(getDensityParam());
    RequestManager.ImageModelRequest request = Glide.with(this).using(imageLoader);
    if(infogroup!=null) {
      setTitle(infogroup.getTitleAlias());
      DrawableRequestBuilder<TInfoGroupCode> requestBuilder = request.load(infogroup);
      // Disk caching is disabled, so Glide keeps no disk copy of the image and each open reloads
      // it.
      requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
      requestBuilder.into(image);
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every menu item is reported as handled, but only Home closes the screen.
    if (item.getItemId() == android.R.id.home) {
      closeForm();
    }
    return true;
  }
  
  @Override
  public void onBackPressed() {
    closeForm();
  }

}
