/*
 * Empty class with no fields, constructors or methods.
 */
package com.dortavo.znpc.android.view.singletabview;

public class SingleTabView {
}
