/*
 * Kind of transfer a FileOperation performs: copying or moving files.
 */
package com.ralmelin.spacelens.data.fileops

enum class OpType { COPY, MOVE }
