/*
 * Collects sharing services, keeps only those whose canShare succeeds, and merges their intents
 * into one system chooser. The image attachment settings are written to static fields of
 * DocumentSharingBase, so they apply to every sharer.
 */
package com.altero.pugpig.sharing;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.altero.pugpig.app.Application;

import java.util.ArrayList;
import java.util.List;

public class ShareManager {
	private ArrayList<DocumentSharingDelegate> services;
	private String chooserTitle;
	
	public ShareManager(String chooserTitle) {
    	this.chooserTitle = chooserTitle;
    	services = new ArrayList<DocumentSharingDelegate>();
    	DocumentSharingBase.resetCachedImage();
    }
	
    public void addSharingService(DocumentSharingDelegate sharer) {
    	// canShare runs here, so each sharer resolves its targets when it is added; sharers that
    	// cannot share are dropped.
    	if (sharer.canShare()) {
    		services.add(sharer);
    	}
    }
    
    public void attachImageLinkWithRelation(String relation) {
    	DocumentSharingBase.attachLinkRelation = relation;
    }

    public void setAttachSnapshot(boolean attach) {
    	DocumentSharingBase.attachSnapshot = attach;
    }
        
    public void share() {
    	share(Application.topActivity());
    }

    public void share(Activity controller) {
		List<Intent>targetedShareIntents = new ArrayList<Intent>();

		for (DocumentSharingDelegate sharer:services) {
			for (Intent intent:sharer.getIntents()) {
				boolean found = false;
				// Intents are deduplicated by component, so when two services target the same
				// activity the one added first wins.
				for (Intent item:targetedShareIntents) {
					if (item.getComponent().equals(intent.getComponent())) {
						found = true;
						break;
					}
				}
				if (!found) {
					targetedShareIntents.add(intent);
				}
			}
		}

		if (targetedShareIntents.size()>0) {
			// The last collected intent becomes the chooser's main intent and the rest become
			// initial intents; for A, B, C the chooser is built on C, with A and B as extra
			// initial intents.
			Intent primary = targetedShareIntents.remove(targetedShareIntents.size()-1);
			Intent chooser = Intent.createChooser(primary, chooserTitle);
			Parcelable extraTargets[] = targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]);
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraTargets);
			controller.startActivity(chooser);
		}
    }   
    
        
}
