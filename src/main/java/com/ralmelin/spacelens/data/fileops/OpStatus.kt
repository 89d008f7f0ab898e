/*
 * Job lifecycle states; DONE, FAILED and CANCELLED make a FileOperation terminal.
 */
package com.ralmelin.spacelens.data.fileops

enum class OpStatus { QUEUED, RUNNING, DONE, FAILED, CANCELLED }
