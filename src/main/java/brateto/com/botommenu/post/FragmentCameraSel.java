package brateto.com.botommenu.post;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import brateto.com.R;
import brateto.com.service.Global;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentCameraSel#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentCameraSel extends Fragment {
    TextView take_photo_txt ;
    TextView choose_image_txt;
    TextView cancel_btn;
    View view;
    String FileName;
    String FileUri;
    Activity act;

    /**
     * Use this factory method to create a new instance of
     * this fragment. The parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentCameraSel.
     */
    public static FragmentCameraSel newInstance(String param1, String param2) {
        return new FragmentCameraSel();
    }

    public FragmentCameraSel() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_camera_sel, container, false);
        // Kept in a field because showCamera starts the capture from it.
        act = (Activity)view.getContext();
        init();
        return view;
    }

    private void init(){
        take_photo_txt = (TextView)view.findViewById(R.id.take_photo_txt);
        choose_image_txt = (TextView)view.findViewById(R.id.choose_image_txt);
        cancel_btn = (TextView)view.findViewById(R.id.cancel_btn);

        take_photo_txt.setOnClickListener(onClickListener);
        choose_image_txt.setOnClickListener(onClickListener);
        cancel_btn.setOnClickListener(onClickListener);
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.take_photo_txt){
                // popBackStack is asynchronous, so the fragment is still attached while the
                // following call runs.
                getFragmentManager().popBackStack();
                showCamera();

            }else if(v.getId() == R.id.choose_image_txt){
                getFragmentManager().popBackStack();
                showChooseImage();
            }else if (v.getId() == R.id.cancel_btn){
                getFragmentManager().popBackStack();
            }
        }
    };

    public void showCamera(){
        final String timestamp = Long.toString(System.currentTimeMillis());
        String cameraFilePath ;
        // The timestamp in milliseconds makes each capture name distinct, e.g. "<ms>photo.png" in
        // the external storage root.
        cameraFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+ timestamp+"photo.png";
        File imageFile = new File(cameraFilePath);
        final Uri imageFileUri = Uri.fromFile(imageFile); // convert path to Uri
        // Path, URI string and name are put in Global so whatever handles the camera result can
        // find the file. Name and path hold the same string.
        Global.camera_filepath = cameraFilePath;
        FileUri = imageFileUri.toString();
        Global.camera_fileUrl = FileUri;
        FileName=cameraFilePath;
        Global.camera_fileName=FileName;


        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this file.
        it.putExtra(MediaStore.EXTRA_OUTPUT,imageFileUri);
        // Request code 0 is the camera and 1 is the picker. The receiving activity must tell them
        // apart in onActivityResult.
        act.startActivityForResult(it,0);

    }

    public void showChooseImage(){
        Intent intent = new Intent();
        // Show only images, no videos or anything else
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Always show the chooser (if there are multiple options available)
        getActivity().startActivityForResult(Intent
                .createChooser(intent, "Select File"), 1);
    }

}
