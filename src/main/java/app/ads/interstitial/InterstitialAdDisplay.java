package app.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mbitadsdk.AdItem;
import com.mbitadsdk.AdRepository;
import util.Logger;

import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import java.util.ArrayList;

public class InterstitialAdDisplay {

    public ArrayList<AdItem> adItems;
    public boolean adLoaded=false;
    public Dialog dialog;
    public Context context;
    public AdEventListener listener;
    public View adView;

    public InterstitialAdDisplay(Context context, AdEventListener adEventListener) {
        this.context=context;
        this.listener=adEventListener;
        loadAd();
    }

    public void loadAd(){
        AdRepository adRepository=new AdRepository(context,false);
        adItems=adRepository.getAdItems("Int");
        if (adItems!=null && adItems.size()>0){
            boolean installed = false;
            AdItem adItem=null;
            PackageManager pm=context.getPackageManager();
            // pick the first ad whose app is not installed yet
            for (int i=0;i<adItems.size();i++)
            {
                if(!adItems.get(i).getPackageName().equalsIgnoreCase("")){
                    Logger.debug("IntMediation","Check is Install App : "+adItems.get(i).getPackageName());
                    installed = isAppInstalled(adItems.get(i).getPackageName(),pm);
                }else{
                    installed = false;
                }
                if(!installed){
                    Logger.debug("IntMediation","Not Istall App : "+adItems.get(i).getTitle());
                    adItem=adItems.get(i);
                    break;
                }
            }

            // InflaterAdView
            LayoutInflater inflater = LayoutInflater.from(context);
            this.adView = inflater.inflate(R.layout.our_int_ad_design, null);

            if(adItem!=null){
                try {
                    if(adItem.getAdType().equalsIgnoreCase("no")){
                        if (!adItem.getTitle().equalsIgnoreCase("")) {
                            TextView titleView = adView.findViewById(R.id.tvPk);
                            titleView.setText(adItem.getTitle());
                        }
                        if (!adItem.getSubText().equalsIgnoreCase("")) {
                            TextView subTextView = adView.findViewById(R.id.tvSubText);
                            subTextView.setText(adItem.getSubText());
                        }
                        if (!adItem.getPrimaryText().equalsIgnoreCase("")) {
                            TextView primaryTextView = adView.findViewById(R.id.primary);
                            primaryTextView.setText(adItem.getPrimaryText());
                        }
                        Button installButton = adView.findViewById(R.id.imbtInstall);
                        Button closeButton = adView.findViewById(R.id.imbtClose);

                        installButton.setTag(adItem.getLink());
                        if (!adItem.getButtonText().equalsIgnoreCase("")) {

                            installButton.setText(adItem.getButtonText());
                            Logger.debug("IntMediation","Link : "+adItem.getLink());

                        }

                        try {
                            if (!adItem.getLogoUrl().equalsIgnoreCase("")) {
                                final ImageView logo = adView.findViewById(R.id.logo);
                                RequestBuilder<Bitmap> requestBuilder =
                                        Glide.with(context).asBitmap();
                                requestBuilder.load(adItem.getLogoUrl());

                                requestBuilder.into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                        Logger.debug("IntMediation","onLoadCleared");
                                    }

                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        Logger.debug("IntMediation","Int First onResourceReady");
                                        logo.setImageBitmap(resource);

                                    }
                                });
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            if (!adItem.getImageUrl().equalsIgnoreCase("")) {
                                final ImageView adImg = adView.findViewById(R.id.ivImg1);
                                RequestBuilder<Bitmap> requestBuilder =
                                        Glide.with(context).asBitmap();
                                requestBuilder.load(adItem.getImageUrl());

                                requestBuilder.into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                        Logger.debug("IntMediation","onLoadCleared");
                                    }

                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        Logger.debug("IntMediation","Int Second onResourceReady");
                                        adImg.setImageBitmap(resource);

                                    }
                                });
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    dialog.dismiss();
                                    listener.onAdClosed();
                                }catch (Exception e){
                                    e.printStackTrace();
                                    listener.onAdClosed();
                                }


                            }
                        });
                        installButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Logger.debug("IntMediation","App Link : "+v.getTag().toString());
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString()));
                                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                try {
                                    listener.onAdClicked();
                                    context.startActivity(browserIntent);
                                }catch (ActivityNotFoundException e){
                                    dialog.dismiss();
                                    listener.onLinkError(e.getMessage());
                                    Toast.makeText(context, "Something wrong", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

                        adLoaded=true;
                        listener.onAdLoaded(InterstitialAdDisplay.this.adView);
                    }else{
                        Logger.debug("IntMediation","Image Int Ad Call");
                        RelativeLayout rlOne=adView.findViewById(R.id.rlOne);
                        rlOne.setVisibility(View.GONE);
                        RelativeLayout rlImgIntContainer=adView.findViewById(R.id.rlImgIntContainer);
                        rlImgIntContainer.setVisibility(View.VISIBLE);
                        try {
                            if(!adItem.getTitle().equalsIgnoreCase("")){
                                rlImgIntContainer.setBackgroundColor(Color.parseColor(adItem.getTitle()));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        ImageView ivClose=adView.findViewById(R.id.ivClose);
                        ivClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    dialog.dismiss();
                                    listener.onAdClosed();
                                }catch (Exception e){
                                    e.printStackTrace();
                                    listener.onAdClosed();
                                }

                            }
                        });


                        ImageView adImg = adView.findViewById(R.id.adImg);
                        adImg.setTag(adItem.getLink());

                        //load image.........
                        RequestBuilder<Bitmap> requestBuilder =
                                Glide.with(context).asBitmap();
                        requestBuilder.load(adItem.getLogoUrl());

                        requestBuilder.into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                adLoaded=false;
                                listener.onAdFailed("Ad Image Not Loaded");
                                Logger.debug("IntMediation","Image Int Not Load");
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                Logger.debug("IntMediation","onLoadCleared");
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                Logger.debug("IntMediation","Image Int onResourceReady");
                                try {
                                    adImg.setImageBitmap(resource);
                                    adLoaded=true;
                                    listener.onAdLoaded(InterstitialAdDisplay.this.adView);

                                }catch (Exception e){
                                    e.printStackTrace();

                                }
                            }
                        });

                        adImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Logger.debug("IntMediation","App Link : "+v.getTag().toString());
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString()));
                                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                try {
                                    listener.onAdClicked();
                                    context.startActivity(browserIntent);
                                }catch (ActivityNotFoundException e){
                                    dialog.dismiss();
                                    listener.onLinkError(e.getMessage());
                                    Toast.makeText(context, "Something wrong", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });



                    }


                }catch (Exception e){
                    listener.onAdFailed(e.getMessage());
                    adLoaded=false;
                    e.printStackTrace();
                }
            }else{

                adLoaded=false;
                listener.onAdFailed("No more app for Ads");
                Logger.debug("IntMediation","No more app for Ads");
            }




        }else{
            listener.onAdFailed("Data not available");
        }
    }



    public final boolean isAppInstalled(String packageName, PackageManager pm) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    public void showDialog(){
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog=new Dialog(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    dialog.setContentView(R.layout.display_int_ad);
                    dialog.setCanceledOnTouchOutside(false);
                    FrameLayout frameLayout=dialog.findViewById(R.id.fram_main);
                    frameLayout.addView(adView);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            try {
                                listener.onAdClosed();
                            }catch (Exception e){
                                e.printStackTrace();
                                dialog.dismiss();
                                listener.onAdClosed();
                            }
                        }
                    });

                    if (dialog!=null&&!dialog.isShowing()){
                        dialog.show();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    listener.onShowFailed(e.getMessage());
                }
            }
        });


    }


    public boolean isAdLoaded(){
        return adLoaded;
    }

}
