/*
 * Defines the base host URL that relative endpoint paths resolve against.
 */
package com.ixlavia.easyexam.data.api

const val HostUrl = "https://api-host.example"
