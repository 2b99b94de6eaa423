/*
 * Empty FileProvider subclass; all behaviour comes from FileProvider.
 */
package com.fendalia.allcodexk;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
