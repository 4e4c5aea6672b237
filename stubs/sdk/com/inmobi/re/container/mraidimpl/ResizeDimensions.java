/*
 * Stand-in for the ad renderer's resize request, part of a renderer that is not rebuilt here (see
 * README): nothing here resizes, so it holds nothing.
 */
package com.inmobi.re.container.mraidimpl;

public class ResizeDimensions {
}
