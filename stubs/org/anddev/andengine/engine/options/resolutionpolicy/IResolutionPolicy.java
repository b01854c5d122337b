// Stand-in for AndEngine GLES1 (not served by any registry): how the surface view is sized. Nothing is drawn, so it only names the policy.
package org.anddev.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
