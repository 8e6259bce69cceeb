package messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Media extends
        GeneratedMessageLite<Media, Media.Builder> implements
        MessageLiteOrBuilder {
    private Media() {
        title_ = "";
        artist_ = "";
        album_ = "";
        genre_ = "";
    }
    private int bits;
    private int detailCase_ = 0;
    private java.lang.Object detail_;

    public messages.Media.Detail getDetail() {
      if (detailCase_ == 12) {
         return (messages.Media.Detail) detail_;
      }
      return messages.Media.Detail.getDefaultInstance();
    }
    private void setDetail(messages.Media.Detail value) {
        value.getClass();
      detail_ = value;
        detailCase_ = 12;
    }
    private java.lang.String title_;
    private void setTitle(java.lang.String value) {
        value.getClass();
      bits |= 0x00000001;
      title_ = value;
    }
    private java.lang.String artist_;
    private void setArtist(java.lang.String value) {
        value.getClass();
      bits |= 0x00000002;
      artist_ = value;
    }
    private java.lang.String album_;
    private void setAlbum(java.lang.String value) {
        value.getClass();
      bits |= 0x00000004;
      album_ = value;
    }
    private long duration_;
    private void setDuration(long value) {
        bits |= 0x00000008;
      duration_ = value;
    }
    private long position_;
    private void setPosition(long value) {
        bits |= 0x00000010;
      position_ = value;
    }
    private boolean live_;
    private void setLive(boolean value) {
        bits |= 0x00000020;
      live_ = value;
    }
    private java.lang.String genre_;
    private void setGenre(java.lang.String value) {
        value.getClass();
      bits |= 0x00000040;
      genre_ = value;
    }
    private boolean muted_;
    private void setMuted(boolean value) {
        bits |= 0x00000100;
      muted_ = value;
    }
    private boolean explicit_;
    private void setExplicit(boolean value) {
        bits |= 0x00000200;
      explicit_ = value;
    }
    public boolean getExplicit() {
      return explicit_;
    }
    private double volume_;
    private void setVolume(double value) {
        bits |= 0x00000400;
      volume_ = value;
    }
    private int bitrate_;
    private void setBitrate(int value) {
        bits |= 0x00000800;
      bitrate_ = value;
    }
    private long timestamp_;
    private void setTimestamp(long value) {
        bits |= 0x00000080;
      timestamp_ = value;
    }
    private int codec_;
    private void setCodec(messages.Codec value) {
        codec_ = value.getNumber();
        bits |= 0x00001000;
    }
    private boolean encrypted_;
    private void setEncrypted(boolean value) {
        bits |= 0x00002000;
      encrypted_ = value;
    }
  
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          messages.Media, Builder> implements
        MessageLiteOrBuilder {
      // Construct using messages.Media.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
      public Builder setDetail(messages.Media.Detail value) {
        copyOnWrite();
        instance.setDetail(value);
        return this;
      }
      public Builder setEncrypted(boolean value) {
        copyOnWrite();
        instance.setEncrypted(value);
        return this;
      }
      public Builder setVolume(double value) {
        copyOnWrite();
        instance.setVolume(value);
        return this;
      }
      public Builder setBitrate(int value) {
        copyOnWrite();
        instance.setBitrate(value);
        return this;
      }
      public Builder setCodec(messages.Codec value) {
        copyOnWrite();
        instance.setCodec(value);
        return this;
      }
      public Builder setDuration(long value) {
        copyOnWrite();
        instance.setDuration(value);
        return this;
      }
      public Builder setPosition(long value) {
        copyOnWrite();
        instance.setPosition(value);
        return this;
      }
      public Builder setTitle(java.lang.String value) {
        copyOnWrite();
        instance.setTitle(value);
        return this;
      }
      public Builder setMuted(boolean value) {
        copyOnWrite();
        instance.setMuted(value);
        return this;
      }
      public Builder setExplicit(boolean value) {
        copyOnWrite();
        instance.setExplicit(value);
        return this;
      }
      public Builder setArtist(java.lang.String value) {
        copyOnWrite();
        instance.setArtist(value);
        return this;
      }
      public Builder setAlbum(java.lang.String value) {
        copyOnWrite();
        instance.setAlbum(value);
        return this;
      }
      public Builder setGenre(java.lang.String value) {
        copyOnWrite();
        instance.setGenre(value);
        return this;
      }
      public Builder setTimestamp(long value) {
        copyOnWrite();
        instance.setTimestamp(value);
        return this;
      }
      public Builder setLive(boolean value) {
        copyOnWrite();
        instance.setLive(value);
        return this;
      }
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new messages.Media();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "detail_",
              "detailCase_",
              "bits",
              "title_",
              "artist_",
              "album_",
              "duration_",
              "position_",
              "live_",
              "genre_",
              "explicit_",
              "muted_",
              "volume_",
              "bitrate_",
              messages.Media.Detail.class,
              "timestamp_",
              "codec_",
              "encrypted_",
            };
            java.lang.String info =
                "\u0001\u000f\u0003\u0001\u0001\u000f\u000f\u0003\u0000\u0000\u0000\u0001ဈ\u0000" +
                "\u0002ဈ\u0001\u0003ဈ\u0002\u0004ဂ\u0003\u0005ဂ\u0004\u0006ဇ\u0005\u0007ဈ" +
                "\u0006\bဇ\u0009\tဇ\u0008\n က\n\u000bဌ\u000b\f<\u0000\rဂ\u0007\u000eဌ\f\u000fဇ\r";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<messages.Media> parser = PARSER;
          if (parser == null) {
            synchronized (messages.Media.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<messages.Media>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }
    public static final class Detail extends
        com.google.protobuf.GeneratedMessageLite<
            Detail, Detail.DetailBuilder> implements
        MessageLiteOrBuilder {
      private Detail() {
      }
      private int bits;
      private int index_;
      private void setIndex(int value) {
        bits |= 0x00000002;
        index_ = value;
      }
      private int slot_;
      private void setSlot(int value) {
        bits |= 0x00000008;
        slot_ = value;
      }
      private boolean shuffle_;
      private void setShuffle(boolean value) {
        bits |= 0x00000001;
        shuffle_ = value;
      }
      private boolean repeat_;
      private void setRepeat(boolean value) {
        bits |= 0x00000004;
        repeat_ = value;
      }
      private boolean solo_;
      private void setSolo(boolean value) {
        bits |= 0x00000020;
        solo_ = value;
      }
      private boolean mute_;
      private void setMute(boolean value) {
        bits |= 0x00000010;
        mute_ = value;
      }
      private double gain_;
      private void setGain(double value) {
        bits |= 0x00000040;
        gain_ = value;
      }
      private double pitch_;
      private void setPitch(double value) {
        bits |= 0x00000080;
        pitch_ = value;
      }
      private long startOffset_;
      private void setStartOffset(long value) {
        bits |= 0x00000100;
        startOffset_ = value;
      }
      private long endOffset_;
      private void setEndOffset(long value) {
        bits |= 0x00000200;
        endOffset_ = value;
      }
      public double getPitch() {
        return pitch_;
      }
      public double getGain() {
        return gain_;
      }
      public static messages.Media.Detail getDefaultInstance() {
        return DEFAULT_INSTANCE;
      }
    
      public static DetailBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
      }
      public static final class DetailBuilder extends
          com.google.protobuf.GeneratedMessageLite.Builder<
            messages.Media.Detail, DetailBuilder> implements
          MessageLiteOrBuilder {
        // Construct using messages.Media.Detail.newBuilder()
        private DetailBuilder() {
          super(DEFAULT_INSTANCE);
        }
        public DetailBuilder setMute(boolean value) {
          copyOnWrite();
          instance.setMute(value);
          return this;
        }
        public DetailBuilder setEndOffset(long value) {
          copyOnWrite();
          instance.setEndOffset(value);
          return this;
        }
        public DetailBuilder setStartOffset(long value) {
          copyOnWrite();
          instance.setStartOffset(value);
          return this;
        }
        public DetailBuilder setPitch(double value) {
          copyOnWrite();
          instance.setPitch(value);
          return this;
        }
        public DetailBuilder setShuffle(boolean value) {
          copyOnWrite();
          instance.setShuffle(value);
          return this;
        }
        public DetailBuilder setRepeat(boolean value) {
          copyOnWrite();
          instance.setRepeat(value);
          return this;
        }
        public DetailBuilder setIndex(int value) {
          copyOnWrite();
          instance.setIndex(value);
          return this;
        }
        public DetailBuilder setSlot(int value) {
          copyOnWrite();
          instance.setSlot(value);
          return this;
        }
        public DetailBuilder setSolo(boolean value) {
          copyOnWrite();
          instance.setSolo(value);
          return this;
        }
        public DetailBuilder setGain(double value) {
          copyOnWrite();
          instance.setGain(value);
          return this;
        }
      }
      @java.lang.Override
      @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
      protected final java.lang.Object dynamicMethod(
          com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
          java.lang.Object arg0, java.lang.Object arg1) {
        switch (method) {
          case NEW_MUTABLE_INSTANCE: {
            return new messages.Media.Detail();
          }
          case NEW_BUILDER: {
            return new DetailBuilder();
          }
          case BUILD_MESSAGE_INFO: {
              java.lang.Object[] objects = new java.lang.Object[] {
                "bits",
                "index_",
                "slot_",
                "shuffle_",
                "repeat_",
                "solo_",
                "mute_",
                "gain_",
                "pitch_",
                "startOffset_",
                "endOffset_",
              };
              java.lang.String info =
                  "\u0001\n\u0000\u0001\u0001\n\n\u0000\u0000\u0000\u0001ဇ\u0000\u0002င\u0001\u0003ဇ" +
                  "\u0002\u0004ဇ\u0003\u0005ဇ\u0005\u0006ဇ\u0004\u0007က\u0006\bက\u0007\tဂ\b\nဂ" +
                  "\t";
              return newMessageInfo(DEFAULT_INSTANCE, info, objects);
          }
          case GET_DEFAULT_INSTANCE: {
            return DEFAULT_INSTANCE;
          }
          case GET_PARSER: {
            com.google.protobuf.Parser<messages.Media.Detail> parser = PARSER;
            if (parser == null) {
              synchronized (messages.Media.Detail.class) {
                parser = PARSER;
                if (parser == null) {
                  parser =
                      new DefaultInstanceBasedParser<messages.Media.Detail>(
                          DEFAULT_INSTANCE);
                  PARSER = parser;
                }
              }
            }
            return parser;
          }
          case GET_MEMOIZED_IS_INITIALIZED: {
            return (byte) 1;
          }
          case SET_MEMOIZED_IS_INITIALIZED: {
            return null;
          }
        }
        throw new UnsupportedOperationException();
      }
      private static final messages.Media.Detail DEFAULT_INSTANCE;
      static {
        Detail defaultInstance = new Detail();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
          Detail.class, defaultInstance);
      }
    
      private static volatile com.google.protobuf.Parser<messages.Media.Detail> PARSER;
    }
  
    private static final messages.Media DEFAULT_INSTANCE;
    static {
      Media defaultInstance = new Media();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        Media.class, defaultInstance);
    }
  
    private static volatile com.google.protobuf.Parser<messages.Media> PARSER;
}
