// Stand-in for the radiojar conference (WebRTC signalling) protobuf messages (code generated from a private .proto): plain data holders, a Member encoded by com.radiojar.MessageCodec.
package com.radiojar.conference;

import com.google.protobuf.InvalidProtocolBufferException;
import com.radiojar.MessageCodec;

import java.io.Serializable;

/**
 * Messages here compare by identity, unlike generated protobuf messages, whose equals and hashCode
 * compare field values.
 */
public final class ConferenceProtobuf {
    public static final class Member implements Serializable {
        private WebRTC webRTC;
        private User user;

        public WebRTC getWebRTC() {
            // An unset field gives a fresh empty message on each call, unlike generated code,
            // which returns the one shared default instance, so two calls here do not give the
            // same object.
            return webRTC != null ? webRTC : new WebRTC();
        }

        public User getUser() {
            return user != null ? user : new User();
        }

        /**
         * Only Member can be encoded or parsed here; generated protobuf gives every message
         * toByteArray and parseFrom.
         */
        public byte[] toByteArray() {
            return MessageCodec.encode(this);
        }

        public static Member parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return MessageCodec.decode(data, Member.class);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final Member message = new Member();

            public Builder setWebRTC(WebRTC webRTC) {
                // Null is stored and read back as unset, unlike generated setters, which throw
                // NullPointerException on null.
                message.webRTC = webRTC;
                return this;
            }

            public Builder setUser(User user) {
                message.user = user;
                return this;
            }

            /**
             * Returns the very message this builder fills, so setter calls after build still
             * change it, unlike generated builders, which hand out an immutable message.
             */
            public Member build() {
                return message;
            }
        }
    }

    public static final class User implements Serializable {
        private Feedback feedback;

        public Feedback getFeedback() {
            return feedback != null ? feedback : new Feedback();
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final User message = new User();

            public Builder setFeedback(Feedback feedback) {
                message.feedback = feedback;
                return this;
            }

            public User build() {
                return message;
            }
        }

        public static final class Feedback implements Serializable {
            private Joined joined;

            public Joined getJoined() {
                return joined != null ? joined : new Joined();
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public static final class Builder {
                private final Feedback message = new Feedback();

                public Builder setJoined(Joined joined) {
                    message.joined = joined;
                    return this;
                }

                public Feedback build() {
                    return message;
                }
            }

            public static final class Joined implements Serializable {
                private String user;

                public boolean hasUser() {
                    return user != null;
                }

                public String getUser() {
                    return user != null ? user : "";
                }

                public static Builder newBuilder() {
                    return new Builder();
                }

                public static final class Builder {
                    private final Joined message = new Joined();

                    public Builder setUser(String user) {
                        message.user = user;
                        return this;
                    }

                    public Joined build() {
                        return message;
                    }
                }
            }
        }
    }

    public static final class WebRTC implements Serializable {
        private Act act;
        private Feedback feedback;

        public Act getAct() {
            return act != null ? act : new Act();
        }

        public Feedback getFeedback() {
            return feedback != null ? feedback : new Feedback();
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final WebRTC message = new WebRTC();

            public Builder setAct(Act act) {
                message.act = act;
                return this;
            }

            public Builder setFeedback(Feedback feedback) {
                message.feedback = feedback;
                return this;
            }

            public WebRTC build() {
                return message;
            }
        }

        public static final class Act implements Serializable {
            private Offer offer;
            /**
             * Act has no getter or has-method for this field, unlike generated code, which gives
             * one for every field, so a set candidate cannot be read back.
             */
            private SendIceCandidate sendIceCandidate;

            public boolean hasOffer() {
                return offer != null;
            }

            public Offer getOffer() {
                return offer != null ? offer : new Offer();
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public static final class Builder {
                private final Act message = new Act();

                public Builder setOffer(Offer offer) {
                    message.offer = offer;
                    return this;
                }

                public Builder setSendIceCandidate(SendIceCandidate sendIceCandidate) {
                    message.sendIceCandidate = sendIceCandidate;
                    return this;
                }

                public Act build() {
                    return message;
                }
            }

            public static final class Offer implements Serializable {
                private String sdp = "";

                public String getSdp() {
                    return sdp;
                }

                public static Builder newBuilder() {
                    return new Builder();
                }

                public static final class Builder {
                    private final Offer message = new Offer();

                    public Builder setSdp(String sdp) {
                        // A null sdp is stored as it is, so getSdp then returns null, unlike
                        // generated code, which throws NullPointerException in the setter and
                        // never returns null for a string.
                        message.sdp = sdp;
                        return this;
                    }

                    public Offer build() {
                        return message;
                    }
                }
            }

            public static final class SendIceCandidate implements Serializable {
                /**
                 * No getter reads this field back in the stub, unlike generated code.
                 */
                private IceCandidate candidate;

                public static Builder newBuilder() {
                    return new Builder();
                }

                public static final class Builder {
                    private final SendIceCandidate message = new SendIceCandidate();

                    public Builder setCandidate(IceCandidate candidate) {
                        message.candidate = candidate;
                        return this;
                    }

                    public SendIceCandidate build() {
                        return message;
                    }
                }
            }
        }

        public static final class IceCandidate implements Serializable {
            private String sdpMid = "";
            private int sdpMLineIndex;
            private String candidate = "";

            public String getSdpMid() {
                return sdpMid;
            }

            public int getSdpMLineIndex() {
                return sdpMLineIndex;
            }

            public String getCandidate() {
                return candidate;
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public static final class Builder {
                private final IceCandidate message = new IceCandidate();

                public Builder setSdpMid(String sdpMid) {
                    message.sdpMid = sdpMid;
                    return this;
                }

                public Builder setSdpMLineIndex(int sdpMLineIndex) {
                    message.sdpMLineIndex = sdpMLineIndex;
                    return this;
                }

                public Builder setCandidate(String candidate) {
                    message.candidate = candidate;
                    return this;
                }

                public IceCandidate build() {
                    return message;
                }
            }
        }

        public static final class TurnCredentials implements Serializable {
            private String username = "";
            private String password = "";

            public String getUsername() {
                return username;
            }

            public String getPassword() {
                return password;
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public static final class Builder {
                private final TurnCredentials message = new TurnCredentials();

                public Builder setUsername(String username) {
                    message.username = username;
                    return this;
                }

                public Builder setPassword(String password) {
                    message.password = password;
                    return this;
                }

                public TurnCredentials build() {
                    return message;
                }
            }
        }

        public static final class Feedback implements Serializable {
            private TurnCredentialsReceived turnCredentialsReceived;
            private Answer answer;
            private IceCandidateReceived iceCandidateReceived;

            public TurnCredentialsReceived getTurnCredentialsReceived() {
                return turnCredentialsReceived != null ? turnCredentialsReceived : new TurnCredentialsReceived();
            }

            public boolean hasAnswer() {
                return answer != null;
            }

            public Answer getAnswer() {
                return answer != null ? answer : new Answer();
            }

            public IceCandidateReceived getIceCandidateReceived() {
                return iceCandidateReceived != null ? iceCandidateReceived : new IceCandidateReceived();
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public static final class Builder {
                private final Feedback message = new Feedback();

                public Builder setTurnCredentialsReceived(TurnCredentialsReceived turnCredentialsReceived) {
                    message.turnCredentialsReceived = turnCredentialsReceived;
                    return this;
                }

                public Builder setAnswer(Answer answer) {
                    message.answer = answer;
                    return this;
                }

                public Builder setIceCandidateReceived(IceCandidateReceived iceCandidateReceived) {
                    message.iceCandidateReceived = iceCandidateReceived;
                    return this;
                }

                public Feedback build() {
                    return message;
                }
            }

            public static final class TurnCredentialsReceived implements Serializable {
                private TurnCredentials credentials;

                public boolean hasCredentials() {
                    return credentials != null;
                }

                public TurnCredentials getCredentials() {
                    return credentials != null ? credentials : new TurnCredentials();
                }

                public static Builder newBuilder() {
                    return new Builder();
                }

                public static final class Builder {
                    private final TurnCredentialsReceived message = new TurnCredentialsReceived();

                    public Builder setCredentials(TurnCredentials credentials) {
                        message.credentials = credentials;
                        return this;
                    }

                    public TurnCredentialsReceived build() {
                        return message;
                    }
                }
            }

            public static final class Answer implements Serializable {
                private String sdp = "";

                public String getSdp() {
                    return sdp;
                }

                public static Builder newBuilder() {
                    return new Builder();
                }

                public static final class Builder {
                    private final Answer message = new Answer();

                    public Builder setSdp(String sdp) {
                        message.sdp = sdp;
                        return this;
                    }

                    public Answer build() {
                        return message;
                    }
                }
            }

            public static final class IceCandidateReceived implements Serializable {
                private IceCandidate candidate;

                public boolean hasCandidate() {
                    return candidate != null;
                }

                public IceCandidate getCandidate() {
                    return candidate != null ? candidate : new IceCandidate();
                }

                public static Builder newBuilder() {
                    return new Builder();
                }

                public static final class Builder {
                    private final IceCandidateReceived message = new IceCandidateReceived();

                    public Builder setCandidate(IceCandidate candidate) {
                        message.candidate = candidate;
                        return this;
                    }

                    public IceCandidateReceived build() {
                        return message;
                    }
                }
            }
        }
    }
}
