/*
 * Forwards the reply to one steering-engine request into MainActivity. The success flag is
 * ignored. The package content is passed on, or null when the package or its content is null,
 * together with the captured api, to MainActivity's static access method.
 */
package com.velleza.smartrobot.activity;

import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.iot.SteeringEngineProtocol;

class MainActivity$6 extends IotRequest {
                            SteeringEngineProtocol.Api val$api;
                            MainActivity val$activity;

                            /**
                             * Both captured values are fixed at construction, so every reply goes
                             * to the activity and api this request was built with.
                             */
                            MainActivity$6(MainActivity activity, SteeringEngineProtocol.Api api) {
                                this.val$activity = activity;
                                this.val$api = api;
                            }

                            @Override
                            public void onResult(boolean paramAnonymousBoolean, DataPackage pkg) {
                                MainActivity.access$3200(this.val$activity, this.val$api, (pkg == null) || (pkg.content == null) ? null : pkg.content);
                            }
                        }
