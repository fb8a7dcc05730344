/*
 * A plain Exception subclass that carries only a message string.
 */
package com.example.flutterimagecompress.exception

class CompressError(message: String) : Exception(message)
