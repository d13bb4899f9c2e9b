/*
 * Generic base for typed ad load listeners, parameterized by the type of the loaded ad object.
 */
package ads.rewarded;

import ads.manager.TypedAdLoadListener;

public abstract class AdCallbackAdapter<A> implements TypedAdLoadListener<A> {}
