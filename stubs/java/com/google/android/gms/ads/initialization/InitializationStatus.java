// Stand-in for Google Mobile Ads' InitializationStatus (ad services are not rebuilt here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
